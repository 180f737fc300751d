/*
 * Shows one message and its reply from the extras of the messages list. It then records the
 * message id as seen in the arr_vistos preference, a JSON array of id strings read and written
 * with Gson.
 */
package com.sylavik.angelsalemany;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

// Un missatge enviat al tutor i la seva resposta
public class SingleMenuItemActivityMessages extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_list_item);
		Intent in = getIntent();
		((TextView) findViewById(R.id.datainici)).setText(in.getStringExtra(AndroidXMLParsingActivityMessages.KEY_DATA));
		((TextView) findViewById(R.id.descripcio)).setText(HtmlCompat.fromHtml(in.getStringExtra(AndroidXMLParsingActivityMessages.KEY_DESC), HtmlCompat.FROM_HTML_MODE_COMPACT));
		((TextView) findViewById(R.id.resposta)).setText(in.getStringExtra(AndroidXMLParsingActivityMessages.KEY_RESPOSTA));
		SingleMenuItemActivity.mostraAdjunt(this, in.getStringExtra(AndroidXMLParsingActivityMessages.KEY_URLIMG));

		// afegim l'id a arr_vistos, que el llistat llegeix amb getArrayList per marcar-lo com a vist
		String id = in.getStringExtra(AndroidXMLParsingActivityMessages.KEY_PK);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Gson gson = new Gson();
		// With no stored preference, fromJson gets null and returns null, which the next check
		// replaces with an empty list.
		ArrayList<String> vistos = gson.fromJson(sp.getString("arr_vistos", null), new TypeToken<ArrayList<String>>() {}.getType());
		if (vistos == null) {
			vistos = new ArrayList<String>();
		}
		// Each id is added at most once, so reopening a message leaves the array unchanged and
		// skips the write.
		if (!vistos.contains(id)) {
			vistos.add(id);
			// commit writes synchronously, so the list that resumes after going back already reads
			// the updated array.
			sp.edit().putString("arr_vistos", gson.toJson(vistos)).commit();
		}
	}
}

/*
 * Shows one agenda event from the extras the agenda list put on the intent, keyed by that list's
 * KEY_ constants. The description is rendered from HTML, and the attachment link comes from
 * SingleMenuItemActivity.mostraAdjunt. It reuses the single notice layout, and only the fields set
 * here are filled.
 */
package com.sylavik.angelsalemany;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

// Un esdeveniment de l'agenda
public class SingleMenuItemActivityAgenda extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_list_item);
		Intent in = getIntent();
		((TextView) findViewById(R.id.titol)).setText(in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_TITOL));
		((TextView) findViewById(R.id.datainici)).setText(in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_DATA));
		((TextView) findViewById(R.id.datafi)).setText(in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_DATAFI));
		((TextView) findViewById(R.id.descripcio)).setText(HtmlCompat.fromHtml(in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_DESC), HtmlCompat.FROM_HTML_MODE_COMPACT));
		// A missing KEY_URLIMG extra hides the link.
		SingleMenuItemActivity.mostraAdjunt(this, in.getStringExtra(AndroidXMLParsingActivityAgenda.KEY_URLIMG));
	}
}

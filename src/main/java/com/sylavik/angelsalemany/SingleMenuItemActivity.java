/*
 * Shows one notice from the extras the list set, and on opening posts the notice id and the stored
 * phone to the read URL in the background. An answer field appears only when one is asked for and
 * none exists yet. A non-empty answer is posted to the answer URL and the screen closes.
 * mostraAdjunt wires the attachment link for this screen and for the agenda and message screens.
 * EnviaServidor is the one background poster that both calls use.
 */
package com.sylavik.angelsalemany;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

// Un comunicat: en obrir-lo es marca com a llegit al servidor, i es pot respondre si ho demana
public class SingleMenuItemActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_list_item);
		Intent in = getIntent();
		// final so the click listener can capture id and tel.
		final String id = in.getStringExtra("id");
		final String tel = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("telefon", "");
		((TextView) findViewById(R.id.datainici)).setText(in.getStringExtra("data"));
		((TextView) findViewById(R.id.descripcio)).setText(HtmlCompat.fromHtml(in.getStringExtra("desc"), HtmlCompat.FROM_HTML_MODE_COMPACT));
		((TextView) findViewById(R.id.resposta)).setText(in.getStringExtra("resposta"));
		mostraAdjunt(this, in.getStringExtra("img"));
		// Sent on every opening, even for a notice already read. The list shows the new state when
		// it reloads in onResume.
		new EnviaServidor().execute(CommonUtilities.LLEGIT_URL, id, tel);

		// demanaresposta must be exactly "1" and resposta empty. Otherwise the field and button
		// keep the visibility the layout gives them.
		if ("1".equals(in.getStringExtra("demanaresposta")) && in.getStringExtra("resposta").isEmpty()) {
			final EditText txtResposta = findViewById(R.id.txtResposta);
			Button btnResposta = findViewById(R.id.btnResposta);
			txtResposta.setVisibility(View.VISIBLE);
			btnResposta.setVisibility(View.VISIBLE);
			btnResposta.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String resposta = txtResposta.getText().toString().trim();
					if (resposta.length() == 0) {
						Toast.makeText(getApplicationContext(), R.string.entra_resposta, Toast.LENGTH_SHORT).show();
					} else {
						// Four parameters: url, id, tel and answer; the fourth becomes the
						// resposta field. finish() runs at once, without waiting for the post.
						new EnviaServidor().execute(CommonUtilities.RESPOSTA_URL, id, tel, resposta);
						finish();
					}
				}
			});
		}
	}

	// Enllaç que obre l'adjunt (img) dins WebViewDialogActivity; amagat si no n'hi ha
	static void mostraAdjunt(final Activity activity, final String img) {
		TextView link = activity.findViewById(R.id.url_img);
		// A null or empty img hides the link, so the agenda and message screens can pass a missing
		// extra.
		if (img == null || img.isEmpty()) {
			link.setVisibility(View.GONE);
			return;
		}
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The attachment address is passed under the extra name URL, which
				// WebViewDialogActivity loads.
				activity.startActivity(new Intent(activity, WebViewDialogActivity.class).putExtra("URL", img));
			}
		});
	}

	// Envia id, tel i, si n'hi ha, la resposta per POST a la URL del primer paràmetre
	private static class EnviaServidor extends AsyncTask<String, Integer, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// Positions are fixed: url at 0, id at 1, tel at 2, and an optional answer at 3.
			Map<String, String> dades = new HashMap<String, String>();
			dades.put("id", params[1]);
			dades.put("tel", params[2]);
			if (params.length > 3) {
				dades.put("resposta", params[3]);
			}
			try {
				// A failed post only prints the stack trace; the screen is not told.
				MainActivity.post(params[0], dades);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}

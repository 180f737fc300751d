/*
 * Fetches the family's notices as XML from the portal, turns each notice element into a map of
 * string fields, and shows them in a swipe-to-refresh list; tapping a row opens the notice screen.
 * Every onResume and every pull gesture starts a new loadmore task. The task downloads and parses
 * in the background, then onPostExecute hands the list to actualitzaLlistat on the main thread.
 * comunicats holds the last list shown, and onItemClick reads rows from it by position.
 */
package com.sylavik.angelsalemany;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Llistat de comunicats de la família
public class AndroidXMLParsingActivity extends AppCompatActivity implements
				MyRecyclerViewAdapter.ItemClickListener {
	/**
	 * Last list passed to actualitzaLlistat. It is null until the first load finishes, and row
	 * positions index into it.
	 */
	ArrayList<HashMap<String, String>> comunicats;
	SwipeRefreshLayout refreshLayout;
	static final String KEY_ITEM = "comunicat"; // parent node
	static final String KEY_URLIMG = "img";
	/**
	 * Child element names copied into every row map through getValue, so a missing child becomes
	 * an empty string. The same names become the extra keys the notice screen reads.
	 */
	static final String[] KEYS = {"id", "data", "desc", "llegit", "vist", "remitent", "resposta", "demanaresposta", "favorit"};
	/**
	 * Built once when the class loads. loadmore appends the stored phone, so a request ends in,
	 * for example, "&tel=600111222".
	 */
	static final String URL = CommonUtilities.XML_URL + "?usu_pk=" + CommonUtilities.USU_PK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		refreshLayout = findViewById(R.id.swipeLayout); //per actualitzar amb gesto de estirar
		// The spinner shows from the start because onResume always launches a load, and only
		// onPostExecute turns it off.
		refreshLayout.setRefreshing(true);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new loadmore().execute();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		new loadmore().execute(); // en tornar d'un comunicat es mostra el seu estat nou
	}

	@Override
	public void onItemClick(View view, int position) {
		Intent in = new Intent(getApplicationContext(), SingleMenuItemActivity.class);
		// Every field of the tapped row, including img when present, travels as a string extra
		// under its own key.
		for (Map.Entry<String, String> camp : comunicats.get(position).entrySet()) {
			in.putExtra(camp.getKey(), camp.getValue());
		}
		startActivity(in);
	}

	public void actualitzaLlistat(ArrayList<HashMap<String, String>> menuItems) {
		comunicats = menuItems;
		RecyclerView mRecyclerView = findViewById(R.id.rvNumbers);
		RecyclerView.LayoutManager anterior = mRecyclerView.getLayoutManager();
		Parcelable recylerViewState = anterior == null ? null : anterior.onSaveInstanceState(); //manté la posició al refrescar
		// A new manager and adapter are installed on every load. The state saved from the previous
		// manager is restored into the new one so the scroll position survives; on the first load
		// there is no previous manager and null is restored.
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(this, menuItems);
		adapter.setClickListener(this);
		mRecyclerView.setAdapter(adapter);
		mRecyclerView.getLayoutManager().onRestoreInstanceState(recylerViewState);
	}

	private class loadmore extends AsyncTask<Void, Integer, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
			XMLParser parser = new XMLParser();
			// An empty string when no phone is stored, giving a request that ends in "tel=".
			String telefon = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("telefon", "");
			String xml = parser.getXmlFromUrl(URL + "&tel=" + telefon);
			try {
				// Turns the ISO-8859-1 text back into the original bytes and decodes them with the
				// platform default charset, which is UTF-8 on Android.
				xml = new String(xml.getBytes("ISO-8859-1"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// All comunicat elements at any depth, in document order, which becomes the row order.
			NodeList nl = parser.getDomElement(xml).getElementsByTagName(KEY_ITEM);
			for (int i = 0; i < nl.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				for (String key : KEYS) {
					map.put(key, parser.getValue(e, key));
				}
				// mapejam només si hi ha imatge adjunta:
				if (parser.getValue(e, KEY_URLIMG).length() > 0) {
					map.put(KEY_URLIMG, parser.getValue(e, KEY_URLIMG));
				}
				menuItems.add(map);
			}
			return menuItems;
		}

		/**
		 * Runs on the main thread for both the resume and the pull loads: it shows the list,
		 * clears the launcher badge count and stops the spinner.
		 */
		protected void onPostExecute(ArrayList<HashMap<String, String>> menuItems) {
			super.onPostExecute(menuItems);
			actualitzaLlistat(menuItems);
			ShortcutBadger.removeCount(getApplicationContext()); //eliminam badge de notificacions
			refreshLayout.setRefreshing(false);
		}
	}
}

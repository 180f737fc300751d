/*
 * Lists the centre's messages ("comunicat" elements) for the stored phone in a RecyclerView with
 * pull-to-refresh. A loadmore task runs in onCreate, on every onResume and on each swipe. It
 * parses each element into a map and marks it seen or unseen, using a JSON list of ids stored
 * under "arr_vistos" plus an id threshold. onPostExecute rebuilds the adapter, clears the launcher
 * badge and stops the spinner. The layout manager's state is saved before a refresh or when an
 * item is opened, then restored after each rebuild, so the scroll position survives reloads.
 */
package com.sylavik.angelsalemany;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AndroidXMLParsingActivityMessages extends AppCompatActivity implements
				MyRecyclerViewAdapterMessages.ItemClickListener{
	/**
	 * Stays null until the first swipe or tap saves a state. After that it is overwritten on each
	 * save and reapplied on every rebuild.
	 */
	private  Parcelable recylerViewState; //per donar una posició fixa al refrescar i no fer scroll al dalt
	/**
	 * A new adapter is created on every load by actualitzaLlistat. onItemClick uses the current
	 * one only for logging.
	 */
	MyRecyclerViewAdapterMessages adapter;
	SwipeRefreshLayout refreshLayout;
	static final String KEY_ITEM = "comunicat"; // parent node
	static final String KEY_PK = "id";
	static final String KEY_DATA = "data";
	static final String KEY_DESC = "desc";
	static final String KEY_URLIMG = "img";
	static final String KEY_URLTXT= "txt_imatgeadjunta";
	static final String KEY_LLEGIT= "llegit";
	/**
	 * Every row starts as "0". doInBackground changes it to "1" only when the seen rules match.
	 */
	static final String KEY_VIST= "vist"; //0: no vist, 1: vist
	static final String KEY_REMITENT= "remitent";
	static final String KEY_RESPOSTA= "resposta";
	/**
	 * Built once, from constants, when the class loads. The phone is appended on each request.
	 */
	static final String URL = CommonUtilities.XML_ENVIATS+"?usu_pk="+ CommonUtilities.USU_PK;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main3);

		// onResume runs after onCreate and also starts a load, so the first display issues two
		// requests one after another.
		new loadmore().execute();// cridem la classe AsycnTask que fa la lectura del xml

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Read once when the activity is created and captured by the click listener. The options
		// menu instead reads the phone again on each use.
		final String telefon = sp.getString("telefon", "");

		FloatingActionButton fab = findViewById(R.id.fab); // per enviar missatge
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent in = new Intent(getApplicationContext(),WebViewDialogActivity.class);
				in.putExtra("URL", "https://www.schoolportal.example/app_centre/push.php?tel="+telefon);
				startActivity(in);
			 }
		});

		refreshLayout = findViewById(R.id.swipeLayout); //per actualitzar amb gesto de esperar y enganxar
		// The spinner is shown straight away and is switched off only in loadmore's onPostExecute.
		refreshLayout.setRefreshing(true);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new loadmore().execute();
				Toast.makeText(getApplicationContext(), "Carregant...", Toast.LENGTH_SHORT).show();
				RecyclerView mRecyclerView = findViewById(R.id.rvNumbers);
				// The state is saved here, after the task starts. onPostExecute runs later on the
				// UI thread, so this save always comes before the restore.
				recylerViewState = mRecyclerView.getLayoutManager().onSaveInstanceState();

			}
		});
	}

	@Override
	public void onItemClick(View view, int position) {
		Log.i("TAG", "You clicked number " + adapter.getItem(position) + ", which is at cell position " + position);

		//per mantenir la posició al refrescar
		RecyclerView mRecyclerView = findViewById(R.id.rvNumbers);
		recylerViewState = mRecyclerView.getLayoutManager().onSaveInstanceState();

		// Newlines become HTML breaks for the detail view; for example, "Hola\nAdeu" becomes
		// "Hola<br>Adeu".
		String desc = ((TextView) view.findViewById(R.id.desc)).getText().toString().replaceAll("\n", "<br>");
		String data = ((TextView) view.findViewById(R.id.datainici)).getText().toString();
		String url_img = ((TextView) view.findViewById(R.id.url_img)).getText().toString();
		// Every value comes from the row's own views. The row layout must therefore contain each
		// of these ids, filled with that item's data.
		String id = ((TextView) view.findViewById(R.id.com_PK)).getText().toString();
		String llegit = ((TextView) view.findViewById(R.id.llegit)).getText().toString();
		String vist = ((TextView) view.findViewById(R.id.vist)).getText().toString();
		String remitent = ((TextView) view.findViewById(R.id.remitent)).getText().toString();
		String resposta = ((TextView) view.findViewById(R.id.resposta)).getText().toString();

		Intent in = new Intent(getApplicationContext(),SingleMenuItemActivityMessages.class);
		in.putExtra(KEY_DATA, data);
		in.putExtra(KEY_DESC, desc);
		in.putExtra(KEY_PK, id);
		in.putExtra(KEY_URLIMG, url_img);
		in.putExtra(KEY_LLEGIT, llegit);
		in.putExtra(KEY_VIST, vist);
		in.putExtra(KEY_REMITENT, remitent);
		in.putExtra(KEY_RESPOSTA, resposta);
		startActivity(in);

	}

	/**
	 * Called with each new result. It replaces the layout manager and the adapter instead of
	 * updating them in place.
	 */
	public void actualitzaLlistat(ArrayList<HashMap<String, String>> menuItems ){
		// set up the RecyclerView
		 RecyclerView mRecyclerView = findViewById(R.id.rvNumbers);
		 mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		 adapter = new MyRecyclerViewAdapterMessages(this, menuItems);
		 adapter.setClickListener(this);
		 adapter.notifyDataSetChanged();
		 mRecyclerView.setAdapter(adapter);
		 // The saved state is restored only after setAdapter, so the saved position is applied to
		 // the new items.
		 mRecyclerView.getLayoutManager().onRestoreInstanceState(recylerViewState);
		//TODO: scroll al darrer missatge si no n'hi ha cap de marcat per llegir.
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	/**
	 * Opens the same web dialog as the floating button, but reads the phone from preferences at
	 * the moment of the tap.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.nou_missatge:
				final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				final String telefon = sp.getString("telefon", "");
				Intent in = new Intent(getApplicationContext(),WebViewDialogActivity.class);
				in.putExtra("URL", "https://www.schoolportal.example/app_centre/push.php?tel="+telefon);
				startActivity(in);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Returns the JSON string array stored under key as a list. If the key was never stored, the
	 * string is null and the result is null.
	 */
	public ArrayList<String>getArrayList(String key){
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Gson gson = new Gson();
		String json = sp.getString(key, null);
		Type type = new TypeToken<ArrayList<String>>() {}.getType();
			return gson.fromJson(json, type);
	}

	private class loadmore extends AsyncTask<Void, Integer, ArrayList<HashMap<String, String>>> {
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

		 ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
		 XMLParser parser = new XMLParser();

		 final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		 String telefon = sp.getString("telefon", "");

		 // getting XML from URL
		 String xml = parser.getXmlFromUrl(URL+"&tel="+telefon); //getting XML de l'usuari connectat

		 Log.i("XML", URL+"&tel="+telefon);
		 //Converteix XML(String) a objecte Document
		 try {
			 xml = new String(xml.getBytes("ISO-8859-1"));
		 } catch (UnsupportedEncodingException e) {
			 e.printStackTrace();
		 }
		 Document doc = parser.getDomElement(xml); // getting DOM element
		 NodeList nl = doc.getElementsByTagName(KEY_ITEM);
		 //RECORRE EL XML:
		 for (int i = 0; i < nl.getLength(); i++) {
			 HashMap<String, String> map = new HashMap<String, String>();
			 Element e = (Element) nl.item(i);
			 // adding each child node to HashMap key => value
			 map.put(KEY_DATA, parser.getValue(e, KEY_DATA));
			 map.put(KEY_DESC, parser.getValue(e, KEY_DESC));
			 map.put(KEY_LLEGIT, parser.getValue(e, KEY_LLEGIT));
			 // Default value; the block below may change it to "1".
			 map.put(KEY_VIST, "0");
			 map.put(KEY_REMITENT, parser.getValue(e, KEY_REMITENT));
			 map.put(KEY_RESPOSTA, parser.getValue(e, KEY_RESPOSTA));
			 map.put(KEY_PK, parser.getValue(e, KEY_PK));


			 // mapejam només si hay imatge adjunta:
			 if ((parser.getValue(e, KEY_URLIMG)).length() > 0) {
				 map.put(KEY_URLTXT, "(imatge adjunta)");
				 map.put(KEY_URLIMG, parser.getValue(e, KEY_URLIMG));
			 }
			 //Controlam que items es marquen com a vistos a la icona launch de les noves notificacions:
			 if (parser.getValue(e, KEY_RESPOSTA )!=null){ //només s'actualitzen els enviats amb resposta.
				 //if item no estava a l'array de llegits JA es pot marcar com a vist.
				 if (getArrayList("arr_vistos")==null){
					 if (parser.getValue(e, KEY_PK )!=null && Integer.parseInt(parser.getValue(e, KEY_PK )) < 1056391  ){
						 map.put(KEY_VIST, "1");
					 }
				 }
					 // With a saved list, an item is marked seen if its id is in the list or is
					 // below 1056391. For example, with ["1056400"], id "1056400" gets "1",
					 // "1056500" stays "0", and "1000000" gets "1". If the saved list is empty,
					 // the loop body never runs, so even low ids stay "0".
					 if (getArrayList("arr_vistos")!=null && parser.getValue(e, KEY_PK )!=null ) {
						 for (String item:getArrayList("arr_vistos")){
							 if (item.equals(parser.getValue(e, KEY_PK )) || Integer.parseInt(parser.getValue(e, KEY_PK )) < 1056391 ){ // si el codi es menor que un missatge vist és que ja l'havíem llegit
								 map.put(KEY_VIST, "1");
								 break;
							 }
						 }
					 }
				}

			 Log.i("DADES", parser.getValue(e, KEY_DATA)+" "+parser.getValue(e, KEY_DESC)+" "+parser.getValue(e, KEY_URLIMG));
			 menuItems.add(map); // adding HashList to ArrayList
		 }
		return menuItems;
		}

		protected void onPostExecute( ArrayList<HashMap<String, String>> menuItems) {
			super.onPostExecute(menuItems);
			actualitzaLlistat(menuItems);
			// The badge is cleared after every completed load, not only when there are no unseen
			// items.
			ShortcutBadger.removeCount(getApplicationContext()); //eliminam badge de notificacions
			refreshLayout.setRefreshing(false);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads each time the screen returns to the foreground, for example after the detail
		// view, so changes to seen or read state appear.
		new loadmore().execute();// cridem la classe AsycnTask que fa la lectura del xml
	}

}

/*
 * Shows a searchable list of agenda entries that are fetched as XML from the server. onCreate
 * starts a background load with an empty search term. The keyboard's Done action and the Buscador
 * button each start a new load with the typed text. Each load builds a query from the centre id,
 * the stored phone number and the URL-encoded search text, then turns every "agenda" element into
 * one map. onPostExecute binds those maps to the list through a SimpleAdapter, and tapping a row
 * copies the row's visible values into extras for the detail activity.
 */
package com.sylavik.angelsalemany;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AndroidXMLParsingActivityAgenda extends AppCompatActivity {
/**
 * These strings are used three ways: as XML child tags, as map keys for the adapter, and as Intent
 * extra keys, so the detail activity must read its extras under these same names.
 */
static final String KEY_ITEM = "agenda"; // parent node
static final String KEY_TITOL = "titol";
static final String KEY_DESC = "desc";
static final String KEY_DATA = "data";
static final String KEY_DATAFI = "datafi";
static final String KEY_URLIMG = "img";
/**
 * This is not an XML tag but a map key. It gets a fixed label only when the entry has an image.
 */
static final String KEY_URLTXT= "txt_imatgeadjunta";
EditText txtSearch;
    /**
     * Holds the last text submitted from the search box. It stays null until the first search, so
     * gettxtSearch returns null before then.
     */
    private String txt_search;
    public ListView lv;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main2);
        // The first load passes an empty string, so the first request sends an empty txt_search
        // parameter.
        new loadmore().execute("");
        ListView lv = findViewById(android.R.id.list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // The values are read back from the row's views rather than from the adapter data.
                // For a row with no image, SimpleAdapter binds an empty string for the missing
                // key, so imatge is "".
                String data = ((TextView) view.findViewById(R.id.datainici)).getText().toString();
                String datafi = ((TextView) view.findViewById(R.id.datafi)).getText().toString();
                String titol = ((TextView) view.findViewById(R.id.titol)).getText().toString();
                String desc = ((TextView) view.findViewById(R.id.descripcio)).getText().toString();
                String imatge = ((TextView) view.findViewById(R.id.url_img)).getText().toString();
                Intent in = new Intent(getApplicationContext(),SingleMenuItemActivityAgenda.class);
                in.putExtra(KEY_DATA, data);
                in.putExtra(KEY_DATAFI, datafi);
                in.putExtra(KEY_TITOL, titol);
                in.putExtra(KEY_DESC, desc);
                in.putExtra(KEY_URLIMG, imatge);
                startActivity(in);
            }
        });
        txtSearch=findViewById(R.id.txtSearch);
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is handled. Returning false for other actions leaves them
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    txt_search = txtSearch.getText().toString();
                    new loadmore().execute(txt_search);
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard once the search is submitted, so the refreshed list
                    // is visible.
                    imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
    }
    /**
     * Click handler, given the clicked View. It opens the calendar page through an ACTION_VIEW
     * intent, so another app that handles web links shows it.
     */
    public void MostraCalendari(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.schoolportal.example/app_centre/calendari.php"));
        startActivity(intent);
    }

    public String gettxtSearch() {
          return txt_search;
    }

    /**
     * Does the same as the Done action in onCreate: it reads the box, starts a load, and hides the
     * keyboard.
     */
    public void Buscador(View view) {
        txtSearch=findViewById(R.id.txtSearch);
        txt_search = txtSearch.getText().toString();
        Log.i("txt_search", txt_search);
        new loadmore().execute(txt_search);
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
    }

    private class loadmore extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>>{
        private String parameter;

        @Override
        protected  ArrayList<HashMap<String, String>> doInBackground( String... params) {
            // This is the search text. Every caller in this class passes exactly one argument.
            this.parameter = params[0];
            Log.i("AQUIIII", parameter);
            ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
            XMLParser parser = new XMLParser();

            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Defaults to an empty string when no phone was saved, which sends an empty tel
            // parameter.
            String telefon = sp.getString("telefon", "");

            String txt_search = null;
            try {
                // Makes the text safe inside the query string; for example, "sortida escolar"
                // becomes "sortida+escolar".
                txt_search = URLEncoder.encode(parameter, "ISO-8859-1");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Cridem URL per a obtenir el XML
            String xml = parser.getXmlFromUrl(CommonUtilities.XML_AGENDA_URL +"?usu_pk="+CommonUtilities.USU_PK+"&tel="+telefon+"&txt_search="+txt_search);
            Log.i("CRIDA", CommonUtilities.XML_AGENDA_URL +"?usu_pk="+CommonUtilities.USU_PK+"&tel="+telefon+txt_search);
            //Converteix XML(String) a objecte Document
            try {
                // Turns each char back into its ISO-8859-1 byte and decodes those bytes with the
                // platform default charset. If the fetched text held one char per received byte,
                // multibyte characters such as accented letters are rebuilt here.
                xml = new String(xml.getBytes("ISO-8859-1"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Document doc = parser.getDomElement(xml); // getting DOM element
            // Every "agenda" element, at any depth, becomes one row, in document order. If none is
            // found, the result is an empty list.
            NodeList nl = doc.getElementsByTagName(KEY_ITEM);
            //RECORRE EL XML:

            for (int i = 0; i < nl.getLength(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                Element e = (Element) nl.item(i);
                // adding each child node to HashMap key => value
                map.put(KEY_DATA, parser.getValue(e, KEY_DATA));
                map.put(KEY_DATAFI, parser.getValue(e, KEY_DATAFI));
                map.put(KEY_TITOL, parser.getValue(e, KEY_TITOL));
                map.put(KEY_DESC, parser.getValue(e, KEY_DESC));
                // mapejam només si hay imatge adjunta:
                if ((parser.getValue(e, KEY_URLIMG)).length()>0){
                    map.put(KEY_URLTXT, "(imagen adjunta)");
                    map.put(KEY_URLIMG, parser.getValue(e, KEY_URLIMG));
                }

                Log.i("DADES", parser.getValue(e, KEY_DATA)+" "+parser.getValue(e, KEY_DATAFI)+" "+parser.getValue(e, KEY_TITOL)+" "+parser.getValue(e, KEY_DESC)+" "+parser.getValue(e, KEY_URLIMG));
                menuItems.add(map); // adding HashList to ArrayList
            }
            return menuItems;
        }
        protected void onPostExecute( ArrayList<HashMap<String, String>> menuItems) {
            super.onPostExecute(menuItems);
            SimpleAdapter adapter;
            try {
                // The key array and the id array are matched by position: the key at index i fills
                // the view at index i. For example, KEY_DATA fills R.id.datainici and KEY_URLTXT
                // fills R.id.txt_imatgeadjunta.
                adapter = new SimpleAdapter(AndroidXMLParsingActivityAgenda.this, menuItems, R.layout.list_item2, new String[] { KEY_TITOL, KEY_DESC, KEY_DATA, KEY_DATAFI,KEY_URLIMG, KEY_URLTXT }, new int[] { R.id.titol, R.id.descripcio, R.id.datainici, R.id.datafi, R.id.url_img,R.id.txt_imatgeadjunta });
                // Runs on the UI thread after the background work ends. It replaces the whole
                // adapter, so each search shows only its own results.
                ListView lv = findViewById(android.R.id.list);
                lv.setAdapter(adapter);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }
}

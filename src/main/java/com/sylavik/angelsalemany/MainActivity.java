/*
 * Startup gate: it checks for Google Play Services, then chooses between the registration screen
 * and the main menu. The name and phone come either from the launching Intent or from the default
 * shared preferences. If neither source has both values, it opens RegisterActivity and finishes.
 * Otherwise it posts the name, phone, codi, stored registration id and centre id to the server on
 * a background task, stores the phone, and opens MenuInici. post sends a form-encoded body and
 * throws IOException on any non-200 status; registroServidor turns that into a false result.
 */
package com.sylavik.angelsalemany;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Classe principal que comprova el registreID
 */
public class MainActivity extends AppCompatActivity {

    /**
     * These are preference and Intent keys. The stored "telefon" value is also read by the agenda
     * and messages screens.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_USER = "nom";
    private static final String PROPERTY_TELEFON = "telefon";
    private static final String PROPERTY_CODI= "codi";
    /**
     * Request code passed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    static final String TAG = "PROVADemo GCM";
    public static String telefon;
    public static String nom;
    public static String nom_prefs;
    public static String tel_prefs;
    public static String codi;
    public static String codi_prefs;
    
    // Atributos para gestionar el push
    
    private Context context;
    
    /**
     * Read from preferences in onCreate and written back to preferences in registroServidor.
     */
    private String regid;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Obtenemos el context
        context = getApplicationContext();
        // Recuperamos nombre y telefono del intent
        final Intent i = getIntent();
        nom = i.getStringExtra(PROPERTY_USER);
        // Both values are null when the activity is started without these extras.
        telefon = i.getStringExtra(PROPERTY_TELEFON);

        // Comprobamos que el dispositivo tiene instalado Google Play Services
        if (checkPlayServices()) {
        	
        	// cargar regid de preferencias
        	 final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
             // Each of these reads returns null if the value was never stored.
             regid = prefs.getString(PROPERTY_REG_ID, null);
             nom_prefs = prefs.getString(PROPERTY_USER, null);
             tel_prefs = prefs.getString(PROPERTY_TELEFON, null);


            Log.i("REGID", "REGID: "+regid);

            //Si antes había registrado un telefono ya no mostraria el registro.
            if( (nom_prefs == null || tel_prefs == null) && (telefon == null || nom == null)) {
                // Lanzamos el intent para el registro
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
            }
                else {
                    // Intent values take priority over stored ones. regid may still be null here;
                    // post then sends it as the text "null", via String.valueOf.
                    if (telefon != null && nom != null) {
                        new GuardaRegistreServidor().execute(nom, telefon, codi, regid);
                        SharedPreferences.Editor edit2 = prefs.edit();
                        edit2.putString(PROPERTY_TELEFON , telefon);
                        // commit writes synchronously. Only the phone is stored here, not the
                        // name.
                        edit2.commit();
                    } else if (tel_prefs != null && regid != null) {
                        //Guardam al servidor ja que tenim tel i regID:
                        new GuardaRegistreServidor().execute(nom_prefs, tel_prefs, codi, regid);
                    }
                    // Lanzamos el intent que nos lleva al menu principal
                    Intent intent = new Intent(this, MenuInici.class);
                    startActivity(intent);
                    // The activity is finished, so Back from the next screen does not return here.
                    finish();
                }

            }
        else {
            Log.i(TAG, "No se ha encontrado Google Play Services.");
        }
        
    }// Fi onCreate
    
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // The check runs again on every resume, so the error dialog can appear again. The result
        // is ignored here.
        checkPlayServices();
    }
    
    // Método que comprueba si el dispositivo posee Google Play Services
    private boolean checkPlayServices() {
    	
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        
        // Any result other than SUCCESS returns false. The dialog is shown only when the error can
        // be resolved by the user.
        if (resultCode != ConnectionResult.SUCCESS) {
        	
            if (apiAvailability.isUserResolvableError(resultCode)) {
                
            	apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                
            }
            
            return false;
            
        }
        
        return true;
        
    }


    // Método auxiliar para el registro en nuestro servidor
    private boolean registroServidor(final String nom, final String telefon,final  String codi,final String regid) {
    	Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regid);
        params.put("telefon", telefon);
        params.put("nom", nom);
        params.put("codi", codi);
        params.put("usu_pk", CommonUtilities.USU_PK);

        //Guardem el registration_id als Preferences:
         final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
         Log.d(TAG, "Guardem regId2:"+regid);

         final SharedPreferences.Editor edit1 = sp.edit();
         edit1.putString(PROPERTY_REG_ID , regid);
         edit1.commit();

        boolean check=true;

       
        try {
            // Any IOException, including a non-200 response, makes this method return false.
            post(CommonUtilities.SERVER_URL, params);
            
        } catch (IOException e) {
        	e.printStackTrace();
            check=false;

        }
        return check;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Envia els paràmetres al servidor per POST.
     */
    static void post(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        try {
            // A malformed endpoint is rethrown as the unchecked IllegalArgumentException, which
            // the IOException catch in registroServidor does not handle.
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Values are UTF-8 URL-encoded and keys are written as they are. For example, nom "a
            // b" and a null codi give "nom=a+b" and "codi=null". Pairs follow HashMap iteration
            // order, not insertion order.
            bodyBuilder.append(param.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            // Writes '&' only between pairs, so there is no trailing separator.
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v(TAG, "Posting '" + body + "' to " + url);
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
        	
        	Log.e("URL", "> " + url);
        	
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming needs the exact byte count, so the body is converted to bytes
            // first.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // Only status 200 counts as success. Any other status, such as 201 or 500, throws.
            if (status != 200) {
              throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // The connection is closed on success and on failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    private class GuardaRegistreServidor extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // The arguments are in the order nom, telefon, codi, regid, matching the calls in
            // onCreate. The boolean result and the returned "" are not used.
            registroServidor(params[0], params[1], params[2], params[3]);
            Log.d(TAG, "Guardem dades POST: registration_id="+regid);

            return "";
        }
    }
}

/*
 * First registration step: it collects the user's name, requires the legal-notice checkbox, stores
 * the name under "nom" in default shared preferences and continues to SMSTelefonActivity. On
 * creation it warns when no network is active but still shows the form, and it pre-fills the field
 * with any saved name. MostraAvisLegal opens the legal-notice page in WebViewDialogActivity with a
 * language parameter taken from the device locale.
 */
package com.sylavik.angelsalemany;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class RegisterActivity extends AppCompatActivity {
    EditText txtNom;
    /**
     * Public static copy of the saved name, refreshed on every onCreate. It is null when no name
     * has been stored yet.
     */
    public static String x_nom;
    Button btnRegister;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // run check at runtime
        if (!isOnline()) {
            // The offline dialog only informs the user: its OK button does nothing, and the form
            // setup below runs anyway.
            AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).create();
            alertDialog.setTitle(getString(R.string.error_internet));
            alertDialog.setMessage(getString(R.string.activa_internet));
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

               }
            });

            alertDialog.show();


        }


            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            x_nom = sharedPrefs.getString("nom", null);
            txtNom = findViewById(R.id.txtNom);
            // A null name leaves the field empty, and BufferType.EDITABLE lets the user change the
            // text.
            txtNom.setText(x_nom,TextView.BufferType.EDITABLE);

            btnRegister = findViewById(R.id.btnRegister);
            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Get Data from EditText

                    String nom = txtNom.getText().toString();
                    // The checkbox is tested first, so while it is unchecked the legal-notice
                    // dialog appears even when the name is empty.
                    CheckBox chb_ok = findViewById(R.id.chk_avis);
                    if (!chb_ok.isChecked()) {
                        AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).create();
                        alertDialog.setTitle("Atenció");
                        alertDialog.setMessage(getString(R.string.avis_legal));
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.show();
                    } else {

                        // Whitespace-only names count as empty: "  " trims to length 0 and gets
                        // the entra_nom dialog. When the name is accepted, the untrimmed text is
                        // what gets stored.
                        if (nom.trim().length() > 0) {
                            // Store the name and continue to phone verification
                            Intent intent = new Intent(getApplicationContext(), SMSTelefonActivity.class);
                            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

                            edit.putString("nom", nom);
                            // commit() writes synchronously, so the next screen can already read
                            // "nom". finish() removes this screen, so back from phone verification
                            // does not return here.
                            edit.commit();
                            startActivity(intent);
                            finish();
                        } else if (nom.trim().length() == 0) {
                            AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).create();
                            alertDialog.setTitle("Error");
                            alertDialog.setMessage(getString(R.string.entra_nom));
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            alertDialog.show();
                        }
                    }
                }
            });

    }


    public void MostraAvisLegal(View v) {
        String languageToLoad = Locale.getDefault().getLanguage();
        String lan;
         // Maps the device language to the page's lan parameter: "ca" gives 1, "en" gives 3, and
         // anything else gives 2. For example, a device set to "es" sends lan=2.
         if (languageToLoad.equals("ca"))
            lan = "1";
         else if (languageToLoad.equals("en"))
            lan = "3";
        else
            lan = "2";
        Intent intent = new Intent(this, WebViewDialogActivity.class);
        intent.putExtra("URL", "http://www.school-portal.example/app/avis_legal.php?lan=" + lan );
        startActivity(intent);
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. isConnectedOrConnecting
        // also counts a connection still being set up as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }




}

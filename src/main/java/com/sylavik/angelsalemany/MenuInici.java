/*
 * Main menu activity whose View-taking Mostra… handlers each open one screen. Most start
 * WebViewDialogActivity with the target page in the "URL" extra. A few open
 * AndroidXMLParsingActivity or AndroidXMLParsingActivityMessages. Two hand an ACTION_VIEW link to
 * the system. Several handlers read the phone number saved under "telefon" in default shared
 * preferences and add it to the query string, most of them Base64-encoded. On API 33 and up it
 * asks for the notification permission during creation, and the back button must be pressed twice
 * within three seconds to close the menu.
 */
package com.sylavik.angelsalemany;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MenuInici extends AppCompatActivity {
    /**
     * Set by the first back press and cleared by a delayed task 3 s later. While it is true, the
     * next back press finishes the activity.
     */
    private Boolean exit = false;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the answer to this request.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_POST_NOTIFICATIONS = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Earlier versions grant
        // notifications without a request, so the check is skipped there.
        if (Build.VERSION.SDK_INT >= 33){
            getNotificationsPermission();
        }
        setContentView(R.layout.menu);
    }

    public void MostraComunicats(View v) {
        // Opens the list activity directly, with no extras.
        Intent intent = new Intent().setClass(this, AndroidXMLParsingActivity.class);
        this.startActivity(intent);
    }
    public void MostraAgenda(View v) {
        // The stored number is Base64-encoded before it goes into the tel parameter. With
        // Base64.DEFAULT a line break follows the encoding, so "123" becomes "MTIz\n".
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String telefon = sharedPrefs.getString("telefon", null);
        String telefon_encoded = Base64.encodeToString(telefon.getBytes(),Base64.DEFAULT);
        // WebViewDialogActivity reads the page to load from the "URL" extra. Every in-app page
        // below is passed the same way.
        Intent intent = new Intent(this, WebViewDialogActivity.class);
        intent.putExtra("URL", "https://www.school-portal.example/app/agenda.php?tel=" + telefon_encoded);
        startActivity(intent);
    }
    public void MostraTutor(View v) {
        Intent intent = new Intent().setClass(this, AndroidXMLParsingActivityMessages.class);
        this.startActivity(intent);
    }
    public void MostraWeb(View v) {
        Intent intent = new Intent(this, WebViewDialogActivity.class);
        // MostraWeb, MostraInfo, MostraMenjador and MostraAMPA call the same page script and
        // differ only in the id parameter.
        intent.putExtra("URL", "http://www.school-portal.example/app/infocaps_android.php?id=10744" );
        startActivity(intent);
    }
    public void MostraContacta(View v) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Same stored-number lookup and encoding as MostraAgenda, sent to a different page.
        String telefon = sharedPrefs.getString("telefon", null);
        String telefon_encoded = Base64.encodeToString(telefon.getBytes(),Base64.DEFAULT);
        Intent intent = new Intent(this, WebViewDialogActivity.class);
        intent.putExtra("URL", "https://www.school-portal.example/app/contacta.php?tel=" + telefon_encoded);
        startActivity(intent);
    }

    public void MostraAlumnes(View v) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String telefon = sharedPrefs.getString("telefon", null);
        Intent intent = new Intent(this, WebViewDialogActivity.class);
        // Unlike the other tel handlers, this one sends the number exactly as stored, without
        // Base64 encoding.
        intent.putExtra("URL", "https://www.school-portal.example/app/alumnes.php?tel=" + telefon );
        startActivity(intent);
    }
    public void MostraInfo(View v) {
        Intent intent = new Intent(this, WebViewDialogActivity.class);
        intent.putExtra("URL", "http://www.school-portal.example/app/infocaps_android.php?id=10742" );
        startActivity(intent);
    }
    public void MostraMenjador(View v) {
        Intent intent = new Intent(this, WebViewDialogActivity.class);
        intent.putExtra("URL", "http://www.school-portal.example/app/infocaps_android.php?id=10743" );
        startActivity(intent);
    }
    public void MostraBlog(View v) {
        Intent intent = new Intent(this, WebViewDialogActivity.class);
        intent.putExtra("URL", "http://blocs.xtec.cat/escola/" );
        startActivity(intent);
    }
    public void MostraAMPA(View v) {
        Intent intent = new Intent(this, WebViewDialogActivity.class);
        intent.putExtra("URL", "http://www.school-portal.example/app/infocaps_android.php?id=10706" );
        startActivity(intent);
    }
    public void MostraDocuments(View v) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String telefon = sharedPrefs.getString("telefon", null);
        // Encodes the number the same way as MostraAgenda before building the documents address.
        String telefon_encoded = Base64.encodeToString(telefon.getBytes(),Base64.DEFAULT);
        Intent intent = new Intent(this, WebViewDialogActivity.class);
        intent.putExtra("URL", "https://www.school-portal.example/app/documents.php?tel=" + telefon_encoded );
        // Logs only the base address, without the tel parameter.
        Log.i("URL","https://www.school-portal.example/app/documents.php");
        startActivity(intent);
    }


    public void MostraPagaments(View v) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String telefon = sharedPrefs.getString("telefon", null);
        String telefon_encoded = Base64.encodeToString(telefon.getBytes(),Base64.DEFAULT);
        Intent intent = new Intent(this, WebViewDialogActivity.class);
        // Uses the same encoded number as the other handlers, but sends it under the s parameter
        // instead of tel.
        intent.putExtra("URL", "https://www.school-portal.example/app/payment_menu.php?s=" + telefon_encoded );
        startActivity(intent);
    }
    public void MostraInsta(View v) {
        // ACTION_VIEW with an http URI lets the system choose the app that handles the link, so
        // the page opens outside this app rather than in the web view.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/school.parents"));
        startActivity(i);
    }

    public void MostraProfessorat(View v) {
        Intent intent = new Intent(this, WebViewDialogActivity.class);
        intent.putExtra("URL", "https://www.school-portal.example/app/acces_professorat.php" );
        startActivity(intent);
    }
    public void MostraAlexia(View v) {
       // Like MostraInsta, this opens the link through the system instead of
       // WebViewDialogActivity.
       Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.school-portal.example/app/alexia.php"));
       startActivity(i);
    }

    /**
     * Returns true when PackageManager knows the package. getPackageInfo throws
     * NameNotFoundException for an unknown name, and that exception is mapped to false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
        @Override
        protected void onDestroy() {
            super.onDestroy();
        }
    @Override
    public void onBackPressed() {
        // The first press shows the R.string.exit toast and arms exit. A second press while exit
        // is still armed finishes the activity.
        if (exit) {
            finish(); // finish activity
        } else {
            Toast.makeText(this, R.string.exit,
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // The Handler is created on the main thread, so exit is reset on the UI thread after 3
            // * 1000 = 3000 ms. A press after that starts the two-press cycle over.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }
    }
    /**
     * Requests POST_NOTIFICATIONS only when it is not already granted. The answer arrives later in
     * onRequestPermissionsResult with request code 1.
     */
    private void getNotificationsPermission() {
        int notificationPermissionStatus =
                ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.POST_NOTIFICATIONS);
        if (notificationPermissionStatus != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    PERMISSIONS_REQUEST_ACCESS_POST_NOTIFICATIONS);
        }
    }
    // Handle the user's response to our permission request
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // On a grant, getNotificationsPermission runs again, finds the permission granted and
            // requests nothing. A denial, or an empty grantResults from an interrupted request,
            // leaves everything as it is.
            case PERMISSIONS_REQUEST_ACCESS_POST_NOTIFICATIONS: {
                // Request was granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getNotificationsPermission();
                }
                break;
            }
            default:
                // Request codes not issued here are left to AppCompatActivity's own handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

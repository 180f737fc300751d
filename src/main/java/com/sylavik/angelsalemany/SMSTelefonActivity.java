/*
 * Asks for the family's phone number. Once a non-blank number is entered, it passes that number
 * and the stored name to MainActivity and closes; a blank entry only shows a toast.
 */
package com.sylavik.angelsalemany;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class SMSTelefonActivity extends AppCompatActivity {
    EditText txtTelefon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_telefon);
        txtTelefon = findViewById(R.id.txtTelefon);
        findViewById(R.id.btnTelefon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Trimmed, so a number made only of spaces counts as empty.
                String telefon = txtTelefon.getText().toString().trim();
                if (telefon.length() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.entra_telefon, Toast.LENGTH_SHORT).show();
                } else {
                    // MainActivity registra el nom i el telèfon al servidor i obre el menú
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // The name comes from preferences, not from this screen, and is null if none
                    // was stored.
                    intent.putExtra("nom", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("nom", null));
                    intent.putExtra("telefon", telefon);
                    startActivity(intent);
                    // Finishing takes this screen off the back stack, so going back from the next
                    // screen does not return here.
                    finish();
                }
            }
        });
    }
}

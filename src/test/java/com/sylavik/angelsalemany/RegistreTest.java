/*
 * Covers start-up and registration. A first start goes to RegisterActivity, and without Play
 * services a library dialog shows and nothing opens. The register screen refuses offline use, an
 * unticked legal notice and a blank name, while a name followed by a phone reaches the menu with
 * the portal recording name, phone and push token. A later start with stored data registers again
 * and goes straight to the menu. A push message posts a notification that opens the notices list.
 */
package com.sylavik.angelsalemany;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ShadowGoogleApiAvailability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, registration of the name and the phone, and the push service. */
public class RegistreTest extends PortalTest {

    @Before
    public void newUser() {
        // Also clears the TEL that PortalTest stored, so each test starts as an unregistered user.
        prefs().edit().clear().commit();
    }

    /**
     * Returns the title and message of the latest alert as "title: message", so one assertion
     * checks both.
     */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void firstStartOpensRegister() {
        // With empty preferences, the first intent MainActivity starts is for RegisterActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(RegisterActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void withoutPlayServicesTheLibrarysDialogShowsAndNothingOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No activity is started while the dialog is up.
        assertNull(next(main));
    }

    @Test
    public void registerRefusesOfflineUntickedAndEmptyNameAndShowsTheLegalNotice() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the register screen's start-up alert reports that there is no
        // internet.
        shadowOf(cm).setActiveNetworkInfo(null);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(app.getString(R.string.error_internet) + ": " + app.getString(R.string.activa_internet), alert());

        shadowOf(cm).setActiveNetworkInfo(online); // back online, the same screen goes on
        ((EditText) register.findViewById(R.id.txtNom)).setText("Anna Puig");
        register.findViewById(R.id.btnRegister).performClick();
        // A name alone is not enough: with the legal checkbox unticked, the notice alert comes
        // first.
        assertEquals("Atenció: " + app.getString(R.string.avis_legal), alert());
        ((CheckBox) register.findViewById(R.id.chk_avis)).setChecked(true);
        ((EditText) register.findViewById(R.id.txtNom)).setText("  ");
        register.findViewById(R.id.btnRegister).performClick();
        // A name made only of spaces is refused once the box is ticked, and no screen is started.
        assertEquals("Error: " + app.getString(R.string.entra_nom), alert());
        assertNull(next(register));

        click(register, R.string.llegeix_avis);
        Intent notice = next(register);
        assertEquals(WebViewDialogActivity.class.getName(), notice.getComponent().getClassName());
        // Only the start of the URL is checked; the lan value is left open.
        assertTrue(notice.getStringExtra("URL").startsWith("http://www.school-portal.example/app/avis_legal.php?lan="));
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void nameAndPhoneLeadToTheMenuAndThePortalRecordsThemWithTheToken() {
        // The token arrives before registration, and the portal later holds it as regId.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((CheckBox) register.findViewById(R.id.chk_avis)).setChecked(true);
        ((EditText) register.findViewById(R.id.txtNom)).setText("Anna Puig");
        register.findViewById(R.id.btnRegister).performClick();

        // Register passes on to the phone screen through the intent it started.
        SMSTelefonActivity phone = Robolectric.buildActivity(SMSTelefonActivity.class, next(register)).setup().get();
        phone.findViewById(R.id.btnTelefon).performClick();
        // An empty phone only shows a toast and the screen stays open.
        assertEquals(app.getString(R.string.entra_telefon), ShadowToast.getTextOfLatestToast());
        assertFalse(phone.isFinishing());
        ((EditText) phone.findViewById(R.id.txtTelefon)).setText("600555444");
        phone.findViewById(R.id.btnTelefon).performClick();

        // MainActivity gets name and phone as extras from the phone screen, registers them with
        // the portal and opens MenuInici.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(phone)).setup().get();
        assertEquals(MenuInici.class.getName(), next(main).getComponent().getClassName());
        assertEquals("Anna Puig", portal.get("dispositius", "600555444", "nom"));
        assertEquals("token-1", portal.get("dispositius", "600555444", "regId"));
        // The typed phone ends up stored in preferences, where the lists read it.
        assertEquals("600555444", prefs().getString("telefon", null));
    }

    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class)
    public void aLaterStartRegistersAgainAndGoesStraightToTheMenu() {
        // Stored name, phone and registration_id make the device count as registered, and token-2
        // is the value the portal then records.
        prefs().edit().putString("nom", "Anna Puig").putString("telefon", TEL).putString("registration_id", "token-2").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MenuInici.class.getName(), next(main).getComponent().getClassName());
        assertEquals("token-2", portal.get("dispositius", TEL, "regId"));
    }

    @Test
    public void aPushMessageNotifiesAndOpensTheNotices() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A message without a title key gets "Centre Educatiu" as its notification title.
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("titol", "Nou comunicat").build());
        assertEquals("Centre Educatiu", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        service.onMessageReceived(new RemoteMessage.Builder("x").addData("title", "Escola").addData("titol", "Nou comunicat").build());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // With title set, it becomes the notification title and titol becomes the text.
        assertEquals("Escola", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nou comunicat", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent behind the notification opens the notices list.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AndroidXMLParsingActivity.class.getName(), open.getComponent().getClassName());
    }
}

/*
 * Drives the notices list against the portal. It checks four notices whose icons follow their
 * states, that opening one marks it read and seen on the portal, and that an answer is posted only
 * when it is not empty. Background tasks run in line, so each opening and each pause-and-resume
 * reload is done before the next assertion.
 */
package com.sylavik.angelsalemany;

import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ComunicatsTest extends PortalTest {
    ActivityController<AndroidXMLParsingActivity> list;

    @Before
    public void openList() {
        list = Robolectric.buildActivity(AndroidXMLParsingActivity.class).setup();
    }

    /**
     * Clicks the row, then builds the notice screen from the intent the list started, so the read
     * post reaches the portal during setup.
     */
    SingleMenuItemActivity open(int position) {
        row(list.get(), position).performClick();
        return Robolectric.buildActivity(SingleMenuItemActivity.class, next(list.get())).setup().get();
    }

    @Test
    public void listShowsTheFamilysNoticesWithTheirStates() {
        assertEquals(4, rows(list.get()));
        View nou = row(list.get(), 0);
        assertEquals("Sortida al Museu d'Història: cal portar l'autorització signada.", text(nou, R.id.descripcio));
        // Each state has its own drawable on imatge_sobre: rows 0 to 3 show ico_sobre,
        // ico_sobre_on, ico_resposta and ico_doblecheck.
        assertEquals(R.drawable.ico_sobre, icon(nou, R.id.imatge_sobre));
        assertEquals(R.drawable.fav_ok, icon(nou, R.id.ico_miss));
        assertEquals(app.getString(R.string.imatge_adjunta), text(nou, R.id.txt_imatgeadjunta));
        assertEquals(R.drawable.ico_sobre_on, icon(row(list.get(), 1), R.id.imatge_sobre));
        assertEquals(R.drawable.ico_resposta, icon(row(list.get(), 2), R.id.imatge_sobre));
        assertEquals(R.drawable.ico_doblecheck, icon(row(list.get(), 3), R.id.imatge_sobre));
        assertEquals(R.drawable.ico_miss, icon(row(list.get(), 3), R.id.ico_miss));
    }

    @Test
    public void openingANoticeMarksItReadAndTheListShowsItSeen() {
        SingleMenuItemActivity notice = open(0);
        assertEquals("10/12/2026", text(notice, R.id.datainici));
        // Opening alone set both llegit and vist for notice 501 on the portal.
        assertEquals("1", portal.get("notificacions", "501", "llegit"));
        assertEquals("1", portal.get("notificacions", "501", "vist"));
        assertEquals(View.GONE, notice.findViewById(R.id.btnResposta).getVisibility());
        notice.findViewById(R.id.url_img).performClick();
        assertEquals("http://www.schoolportal.example/docs/autoritzacio.pdf", next(notice).getStringExtra("URL"));

        // Pausing and resuming triggers onResume, which reloads the list and shows the changed
        // icon.
        list.pause().resume();
        assertEquals(R.drawable.ico_doblecheck, icon(row(list.get(), 0), R.id.imatge_sobre));
    }

    @Test
    public void anAnswerReachesThePortalAndAnEmptyOneIsRefused() {
        assertEquals(View.GONE, open(2).findViewById(R.id.btnResposta).getVisibility()); // already answered
        SingleMenuItemActivity notice = open(1);
        View respon = notice.findViewById(R.id.btnResposta);
        respon.performClick();
        assertEquals(app.getString(R.string.entra_resposta), ShadowToast.getTextOfLatestToast());
        // An empty answer is refused before any post, and the screen stays open.
        assertEquals("", portal.get("notificacions", "502", "resposta"));
        assertFalse(notice.isFinishing());

        ((EditText) notice.findViewById(R.id.txtResposta)).setText("Sí, hi serem.");
        respon.performClick();
        assertEquals("Sí, hi serem.", portal.get("notificacions", "502", "resposta"));
        // The screen finishes right after the post, which has already run in line.
        assertTrue(notice.isFinishing());
        list.pause().resume();
        assertEquals(R.drawable.ico_resposta, icon(row(list.get(), 1), R.id.imatge_sobre));
    }
}

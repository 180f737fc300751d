/*
 * Exercises the agenda list against the portal data. The list holds three events, and tapping the
 * first opens the event screen with its fields and attachment. The search box filters by button or
 * by the Done key, and the calendar button opens an outside browser.
 */
package com.sylavik.angelsalemany;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AgendaTest extends PortalTest {
    AndroidXMLParsingActivityAgenda agenda;

    @Before
    public void openAgenda() {
        agenda = Robolectric.buildActivity(AndroidXMLParsingActivityAgenda.class).setup().get();
    }

    ListView events() {
        // Lets pending main-thread work finish so the adapter shows the loaded events.
        shadowOf(Looper.getMainLooper()).idle();
        return agenda.findViewById(android.R.id.list);
    }

    @Test
    public void listsTheFamilysEventsAndOpensOne() {
        assertEquals(3, events().getAdapter().getCount());
        events().performItemClick(events().getAdapter().getView(0, null, events()), 0, 0);
        // The started intent is captured, not launched, so the event screen is built from it by
        // hand.
        SingleMenuItemActivityAgenda event = Robolectric.buildActivity(SingleMenuItemActivityAgenda.class, next(agenda)).setup().get();
        assertEquals("Excursió a Montserrat", text(event, R.id.titol));
        assertEquals("15/01/2027", text(event, R.id.datafi));
        assertEquals("Sortida de tot el dia amb autocar.", text(event, R.id.descripcio));
        event.findViewById(R.id.url_img).performClick();
        assertEquals("http://www.schoolportal.example/docs/excursio.pdf", next(event).getStringExtra("URL"));
    }

    @Test
    public void searchByButtonOrDoneShowsOnlyTheMatches() {
        EditText search = agenda.findViewById(R.id.txtSearch);
        // Upper case with an accent still matches exactly one event, so the filter here ignores
        // case.
        search.setText("EXCURSIÓ");
        click(agenda, R.string.cerca);
        assertEquals(1, events().getAdapter().getCount());
        search.setText("nadal");
        // Done on the keyboard runs the same search as the button; "nadal" matches two events.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(2, events().getAdapter().getCount());
        search.setText("piscina");
        click(agenda, R.string.cerca);
        // A search with no match leaves the list empty rather than restoring every event.
        assertEquals(0, events().getAdapter().getCount());
    }

    @Test
    public void calendarOpensTheOutsideBrowser() {
        click(agenda, R.string.calendari);
        Intent browser = next(agenda);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.schoolportal.example/app_centre/calendari.php", browser.getDataString());
    }
}

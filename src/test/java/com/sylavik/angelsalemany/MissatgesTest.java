/*
 * Checks the messages list against the portal. The list shows three messages with state icons, and
 * the replied one has its own background. Opening a reply changes its icon after the list resumes.
 * The button and the menu item both open the portal's push form with the phone. A message posted
 * to the portal appears after a refresh, which is triggered by calling the swipe layout's listener
 * through reflection.
 */
package com.sylavik.angelsalemany;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MissatgesTest extends PortalTest {
    /**
     * Form address that both new-message entries must open, followed by "?tel=" and the stored
     * phone.
     */
    static final String PUSH = "https://www.schoolportal.example/app_centre/push.php";
    ActivityController<AndroidXMLParsingActivityMessages> list;

    @Before
    public void openList() {
        list = Robolectric.buildActivity(AndroidXMLParsingActivityMessages.class).setup();
    }

    @Test
    public void listShowsTheMessagesWithTheirStates() {
        assertEquals(3, rows(list.get()));
        assertEquals(R.drawable.ico_doblecheck, icon(row(list.get(), 0), R.id.imatge_sobre)); // read by the tutor
        View replied = row(list.get(), 1);
        assertEquals(R.drawable.ico_sobre, icon(replied, R.id.imatge_sobre));
        // Only the replied row's background is built from customshape3.
        assertEquals(R.drawable.customshape3, shadowOf(replied.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ico_resposta, icon(row(list.get(), 2), R.id.imatge_sobre));
    }

    @Test
    public void readingAReplyShowsItAndTheListShowsItSeen() {
        row(list.get(), 1).performClick();
        SingleMenuItemActivityMessages message =
                Robolectric.buildActivity(SingleMenuItemActivityMessages.class, next(list.get())).setup().get();
        assertEquals("Podem parlar de les notes?", text(message, R.id.descripcio));
        assertEquals("D'acord, dimarts a les 9 h.", text(message, R.id.resposta));
        message.findViewById(R.id.url_img).performClick();
        assertEquals("http://www.schoolportal.example/docs/notes.pdf", next(message).getStringExtra("URL"));

        // Reloading after the message was viewed turns row 1's icon from ico_sobre into
        // ico_resposta.
        list.pause().resume();
        assertEquals(R.drawable.ico_resposta, icon(row(list.get(), 1), R.id.imatge_sobre));
    }

    @Test
    public void newMessageOpensThePortalsFormAndAPostedOneAppearsOnRefresh() throws Exception {
        list.get().findViewById(R.id.fab).performClick();
        assertEquals(PUSH + "?tel=" + TEL, next(list.get()).getStringExtra("URL"));
        shadowOf(list.get()).clickMenuItem(R.id.nou_missatge);
        assertEquals(PUSH + "?tel=" + TEL, next(list.get()).getStringExtra("URL"));

        Map<String, String> form = new HashMap<>();
        form.put("tel", TEL);
        form.put("desc", "Demà arribarem tard.");
        // Posts straight to the portal as the form would, so only the refresh can bring the
        // message into the list.
        MainActivity.post(PUSH, form);
        // mListener is a private field of SwipeRefreshLayout, so renaming it in the library breaks
        // this lookup.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener"); // the pull gesture's listener
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.get().findViewById(R.id.swipeLayout))).onRefresh();
        assertEquals(4, rows(list.get()));
        View unread = row(list.get(), 3);
        assertEquals("Demà arribarem tard.", text(unread, R.id.descripcio));
        // The new row's icon starts INVISIBLE. Binding position 0 into the same holder must make
        // it VISIBLE with ico_doblecheck, so a reused row has to reset visibility.
        assertEquals(View.INVISIBLE, unread.findViewById(R.id.imatge_sobre).getVisibility());
        RecyclerView rv = list.get().findViewById(R.id.rvNumbers);
        rv.getAdapter().bindViewHolder(rv.getChildViewHolder(unread), 0); // the row scrolled away is reused
        assertEquals(View.VISIBLE, unread.findViewById(R.id.imatge_sobre).getVisibility());
        assertEquals(R.drawable.ico_doblecheck, icon(unread, R.id.imatge_sobre));
    }
}

/*
 * Checks the start menu. It asks for the notification permission and has fifteen buttons that each
 * start something. Web sections open in WebViewDialogActivity with their URLs, two back presses
 * close together are needed to leave, and the WebView screen loads its URL extra.
 */
package com.sylavik.angelsalemany;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu and its web sections. */
public class MenuTest extends PortalTest {
    MenuInici menu;

    @Before
    public void openMenu() {
        menu = Robolectric.buildActivity(MenuInici.class).setup().get();
    }

    /**
     * Joins the short class name and the URL extra of a started intent, for example
     * ".AndroidXMLParsingActivity null" when there is no URL extra.
     */
    static String opened(Intent intent) {
        return intent.getComponent().getShortClassName() + " " + intent.getStringExtra("URL");
    }

    @Test
    public void eachButtonOpensItsSection() {
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        ViewGroup buttons = menu.findViewById(android.R.id.content);
        // Content frame, then its first child, then that child's first child holds the buttons;
        // nesting the layout more deeply breaks this lookup.
        buttons = (ViewGroup) ((ViewGroup) buttons.getChildAt(0)).getChildAt(0);
        assertEquals(15, buttons.getChildCount());
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).performClick();
            // next consumes one started intent per click, so each button is checked on its own.
            assertNotNull(next(menu));
        }
        click(menu, R.string.documents);
        // Compared exactly, trailing newline included.
        assertEquals(".WebViewDialogActivity https://www.school-portal.example/app/documents.php?tel=NjAwMTExMjIy\n", opened(next(menu)));
        click(menu, R.string.info);
        assertEquals(".WebViewDialogActivity http://www.school-portal.example/app/infocaps_android.php?id=10742", opened(next(menu)));
        click(menu, R.string.comunicats);
        // The notices button starts the list without any URL extra.
        assertEquals(".AndroidXMLParsingActivity null", opened(next(menu)));
        click(menu, R.string.insta);
        Intent browser = next(menu);
        assertEquals(Intent.ACTION_VIEW + " http://instagram.com/school.parents", browser.getAction() + " " + browser.getDataString());
    }

    @Test
    public void backTwiceLeavesButNotThreeSecondsApart() {
        menu.onBackPressed();
        assertEquals(app.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        // Three seconds pass, so the second press counts as a first one again, and only the third,
        // right after it, finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aWebSectionLoadsItsUrl() {
        String url = "http://www.school-portal.example/app/infocaps_android.php?id=10744";
        Intent intent = new Intent(app, WebViewDialogActivity.class).putExtra("URL", url);
        WebViewDialogActivity section = Robolectric.buildActivity(WebViewDialogActivity.class, intent).setup().get();
        // The WebView is the first child of the content frame because WebViewDialogActivity sets
        // it as its content view.
        WebView page = (WebView) ((ViewGroup) section.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }
}

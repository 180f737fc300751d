/*
 * Base for every screen test. Before each test it starts a SchoolPortal from stubs/escola.xml,
 * runs AsyncTask work on the calling thread, and stores TEL as the phone in default preferences;
 * afterwards the portal is stopped. The helpers find views, click and read started intents the
 * same way for all tests. Most of them first drain the main looper so pending list work is shown.
 */
package com.sylavik.angelsalemany;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import stubs.SchoolPortal;

import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh school portal stand-in, with the family's phone stored as after registering. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
    /**
     * Phone every test family is registered with; the screens send it as tel.
     */
    static final String TEL = "600111222";
    SchoolPortal portal;
    Application app;

    @Before
    public void startPortal() throws Exception {
        portal = new SchoolPortal("stubs/escola.xml");
        app = RuntimeEnvironment.getApplication();
        // doInBackground runs in line on the calling thread; the helpers idle the main looper so
        // the results handed back to it are applied.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the screens' background work runs in line
        prefs().edit().putString("telefon", TEL).commit();
    }

    @After
    public void stopPortal() throws Exception {
        portal.stop();
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    static void click(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view showing the given string and fails if none shows it.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity activity) {
        // Takes the next intent the activity started, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Object parent, int id) {
        // Accepts either an activity or a row view as the parent.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static View row(Activity list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = list.findViewById(R.id.rvNumbers);
        // A 480 by 4000 pixel measure and layout is tall enough for the RecyclerView to create a
        // holder for every row of the test lists, so a position's holder can be found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(Activity list) {
        shadowOf(Looper.getMainLooper()).idle();
        // Counts adapter items, not the views laid out.
        return ((RecyclerView) list.findViewById(R.id.rvNumbers)).getAdapter().getItemCount();
    }
}

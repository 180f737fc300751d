/*
 * STARTER: starts the app as its launcher does, MainActivity under Robolectric (the app's host here), against
 * the school portal's stand-in (SchoolPortal with escola.xml) on a device that has Play services.
 * Run: mvn -q test -Dtest=AppStart [-Dnom=Anna -Dtelefon=600111222]; the name and phone go in the intent,
 * as the phone screen hands them on.
 */
package stubs;

import android.content.Intent;

import com.sylavik.angelsalemany.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        SchoolPortal portal = new SchoolPortal("stubs/escola.xml");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("nom", System.getProperty("nom")).putExtra("telefon", System.getProperty("telefon"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("MainActivity started; it opened " + (next == null ? "nothing" : next.getComponent().getClassName()));
        System.out.println("portal's registration for " + System.getProperty("telefon") + ": "
                + portal.get("dispositius", System.getProperty("telefon"), "nom"));
        portal.stop();
    }
}

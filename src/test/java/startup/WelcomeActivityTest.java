package startup;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import dk.selbevio.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Backend;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Backend.stop();
    }

    @Test
    public void launcherChecksTheVersionAndShowsTheThreeChoices() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Backend.idleUntil(() -> activity.findViewById(R.id.login) != null);

        assertEquals("Log ind", ((TextView) activity.findViewById(R.id.login)).getText().toString());
        assertEquals(true, activity.findViewById(R.id.try_app).isShown());
        assertEquals(true, activity.findViewById(R.id.profile_text_view).isShown());
    }
}

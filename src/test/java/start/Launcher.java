/*
 * Starts the replacement server, opens the launcher screen and waits until it shows content or an
 * OK dialog. It then prints every shown text and renders the whole window into a 480 by 800 PNG.
 * The server is stopped in a finally block even when a step fails.
 */
package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import startup.WelcomeActivity;
import support.Backend;

/**
 * The README's start: the replacement server, then the launcher screen in Robolectric (the app's host here)
 * on a device placed in Copenhagen; prints the texts the screen shows and saves target/welcome.png.
 * Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Backend.start();
        try {
            Backend.placeDevice();
            WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            View content = activity.findViewById(android.R.id.content);
            // The screen fills its content asynchronously, so the wait also ends if an OK dialog
            // appears instead of content.
            Backend.idleUntil(() -> ((ViewGroup) content).getChildCount() > 0
                    || activity.getSupportFragmentManager().findFragmentByTag("OkDialog") != null);
            print(activity.getWindow().getDecorView());
            View root = activity.getWindow().getDecorView();
            // The window must be measured and laid out at an exact size before draw produces
            // anything.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/welcome.png")) {
                // Compression quality 100; PNG is lossless, so the value has no visible effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/welcome.png");
        } finally {
            // Stops the server even after a failure, so a later run can start it again.
            Backend.stop();
        }
    }

    private static void print(View view) {
        // Only shown text views are printed; other view groups are walked depth first in child
        // order.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("Screen: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

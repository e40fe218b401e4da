/*
 * Checks the splash activity's routing by starting it as Android would, for the launch intent and
 * for the TEXT_ACTIVITY and URL_ACTIVITY actions. start() resolves the target activity through the
 * manifest. mainStartedAfterTwoSeconds() pins the delay: nothing has started at 1.9 seconds, and
 * at 2 seconds MainActivity has started and the splash is finishing. A url sends the user straight
 * to a view intent instead, with no delayed start following it.
 */
package com.quarivio.pedalcommander;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the activity the manifest resolves the intent to, as Android would. */
    private Activity start(Intent intent) throws Exception {
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /**
     * Splitting the wait into 1900 plus 100 ms on the paused main looper fixes the delay at
     * exactly two seconds; getNextStartedActivity consumes the intent it returns.
     */
    private Intent mainStartedAfterTwoSeconds(Activity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void launchShowsVersionThenStartsMainActivity() throws Exception {
        Activity splash = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        assertEquals("v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName,
                ((TextView) splash.findViewById(R.id.textView11)).getText().toString());
        Intent main = mainStartedAfterTwoSeconds(splash);
        // After a launch from the launcher, the extra is present but null.
        assertTrue(main.hasExtra("notification_text"));
        assertNull(main.getStringExtra("notification_text"));
    }

    @Test
    public void textActivityForwardsTextToMainActivity() throws Exception {
        Activity splash = start(new Intent("TEXT_ACTIVITY").putExtra("text", "Tyre pressure low"));
        // The text extra reaches MainActivity renamed to notification_text.
        assertEquals("Tyre pressure low", mainStartedAfterTwoSeconds(splash).getStringExtra("notification_text"));
    }

    @Test
    public void urlActivityOpensUrlAtOnceOrFallsBackToSplash() throws Exception {
        Activity splash = start(new Intent("URL_ACTIVITY").putExtra("url", "https://example.com/news"));
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/news"), view.getData());
        assertTrue(splash.isFinishing());
        // Idling past the delay shows that no MainActivity start follows the view intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Without a url, URL_ACTIVITY behaves like a plain launch and does not forward the text
        // extra.
        Activity withoutUrl = start(new Intent("URL_ACTIVITY").putExtra("text", "no link"));
        assertNull(mainStartedAfterTwoSeconds(withoutUrl).getStringExtra("notification_text"));
    }
}

/*
 * Launches the app as the launcher would and prints what happens, without asserting anything. It
 * resolves the launch intent's activity, runs it through setup and prints the text of textView11.
 * It then advances the main looper by two seconds and prints the next started activity with its
 * extras.
 */
package com.quarivio.pedalcommander;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher would, in Robolectric: mvn test -Dtest=LaunchApp */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> splashClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        System.out.println("Splash " + splashClass.getSimpleName() + " shows: "
                + ((TextView) splash.findViewById(R.id.textView11)).getText());
        // Two seconds is when the splash starts its next activity; with a shorter wait, next is
        // null and the following print throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Started next: " + next.getComponent().getClassName() + " " + next.getExtras());
    }
}

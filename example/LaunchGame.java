/*
 * Robolectric test that runs the real start-up path. It resolves the launcher activity from the
 * package manager, lets the splash show its policy dialog and accepts it, then answers the
 * manifest's permission requests. It then builds the activity the splash started and waits until
 * messages bound for Unity appear, printing what it sees along the way. GameService runs for the
 * whole test and is stopped at the end.
 */
package com.MelveRia.SevenYearsCH;

import static com.MelveRia.SevenYearsCH.GameTestSupport.answerPermissions;
import static com.MelveRia.SevenYearsCH.GameTestSupport.findButton;
import static com.MelveRia.SevenYearsCH.GameTestSupport.findViews;
import static com.MelveRia.SevenYearsCH.GameTestSupport.latestDialogView;
import static com.MelveRia.SevenYearsCH.GameTestSupport.unityMessages;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import gameservice.GameService;

/**
 * Starts the app as Android would, from the manifest's launcher activity, and plays the user:
 * agrees to the policy and grants what is asked. Run it with
 * mvn -q test -Dtest=LaunchGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchGame {

    @Test
    public void launch() throws Exception {
        GameService.start();
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launcher = packageManager.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent's component, so the test follows whatever the
        // manifest marks as launcher; setup runs create, start and resume.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // Advances the main looper's clock by three seconds so delayed work on the splash has run
        // before the dialog is read below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        List<TextView> texts = findViews(latestDialogView(), TextView.class);
        // The first and third TextViews are picked by position in the order findViews returns
        // them, so a change to the dialog layout changes what these lines print or makes them
        // throw.
        System.out.println("Privacy popup: " + texts.get(0).getText());
        System.out.println("  " + texts.get(2).getText().toString().split("\n")[0]);
        findButton(latestDialogView(), "同意").performClick();

        // GET_PERMISSIONS fills requestedPermissions with every permission the manifest asks for,
        // and answerPermissions replies to the splash for each.
        PackageInfo info = packageManager.getPackageInfo(splash.getPackageName(), PackageManager.GET_PERMISSIONS);
        answerPermissions(splash, info.requestedPermissions);
        // Returns null if the splash started no activity, which makes the next line throw and
        // fails the test.
        Intent game = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash started " + game.getComponent().getClassName());
        Robolectric.buildActivity(Class.forName(game.getComponent().getClassName()).asSubclass(Activity.class), game).setup();

        // Finishes once at least one message to Unity has been recorded.
        GameTestSupport.waitFor(() -> !unityMessages().isEmpty());
        System.out.println("Reached Unity:");
        for (String message : unityMessages()) {
            System.out.println("  " + message);
        }
        GameService.stop();
    }
}

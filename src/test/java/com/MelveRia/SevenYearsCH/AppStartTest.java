/*
 * Drives the splash activity under Robolectric through the startup path. The splash image shows
 * first, and the privacy popup appears once three seconds of main-looper time have passed.
 * Agreeing stores consent and moves on to the permission request and then GameMainActivity;
 * refusing ends the process. Other tests call PrivacyPolicyPopup directly to check that consent is
 * tied to a version code, that a forced show reopens the popup, and that content goes to a WebView
 * or a TextView. Looper time moves only when idle or idleFor is called, and GameTestSupport
 * answers the permission request and searches the dialog's view tree.
 */
package com.MelveRia.SevenYearsCH;

import static com.MelveRia.SevenYearsCH.GameTestSupport.answerPermissions;
import static com.MelveRia.SevenYearsCH.GameTestSupport.findButton;
import static com.MelveRia.SevenYearsCH.GameTestSupport.findViews;
import static com.MelveRia.SevenYearsCH.GameTestSupport.latestDialogView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.gameworks_payment_java.privacy.PrivacyPolicyPopup;
import com.brineria.gameworks_payment_java.privacy.PrivacyWebView;
import com.brineria.gameworks_payment_java.utility.GlobalPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Granting all four names makes the permission step pass with no denied toast.
     * answerPermissions grants only the names it is given that the activity actually asked for.
     */
    private static final String[] ALL_PERMISSIONS = {
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Compared by exact string with the latest toast, so it must match the app's text character
     * for character.
     */
    private static final String DENIED_TOAST = "应用权限被拒绝，游戏可能无法正常启动";

    /**
     * setup() takes the splash through its whole lifecycle, and the three seconds of looper time
     * let the delayed step run. After that the privacy popup is showing, or, with earlier consent,
     * the permission request has been made.
     */
    private SplashActivity launchSplashPastThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    private void assertGameStarted(SplashActivity splash) {
        // getNextStartedActivity removes the intent it returns. If no activity was started it
        // returns null and the next line throws, so this also checks that something was started.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launcherShowsSplashThenPrivacyPopupAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView splashView = splash.findViewById(R.id.splashView);
        // A bitmap width of 360 ties the test to the splash image resource, so replacing the image
        // breaks this check.
        assertEquals(360, ((BitmapDrawable) splashView.getDrawable()).getBitmap().getWidth());

        // 2900 ms followed by 100 ms brackets the delay: no dialog exists just before three
        // seconds, and one is showing at exactly 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // findViews walks the tree depth first, so index 0 is the first TextView in the layout.
        // Reordering the dialog layout changes which view is read as the title.
        TextView title = findViews(latestDialogView(), TextView.class).get(0);
        assertEquals("个人信息保护政策", title.getText().toString());
    }

    @Test
    public void agreeStoresConsentThenAllPermissionsGrantedStartsTheGame() {
        SplashActivity splash = launchSplashPastThreeSeconds();
        // Index 2 in the same depth-first order is the policy body.
        TextView policy = findViews(latestDialogView(), TextView.class).get(2);
        assertTrue(policy.getText().toString().startsWith("为了让游戏正常运行，我们会收集以下信息"));

        findButton(latestDialogView(), "同意").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Agreeing writes both the flag and the version code 38. The version test below depends on
        // that pair.
        assertTrue(GlobalPreferences.getBoolean(splash, "privacy_confirm", false));
        assertEquals(38, GlobalPreferences.getInt(splash, "privacy_last_ver", 0));

        answerPermissions(splash, ALL_PERMISSIONS);
        assertGameStarted(splash);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refuseStoresTheRefusalAndEndsTheProcess() {
        SplashActivity splash = launchSplashPastThreeSeconds();
        // Refusing kills the process and no activity is started.
        findButton(latestDialogView(), "拒绝").performClick();

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Reading with a default of true means this passes only if false was actually stored.
        assertFalse(GlobalPreferences.getBoolean(splash, "privacy_confirm", true));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void earlierAgreementSkipsThePopup() {
        // Set on the application before the splash is built, so the splash sees consent when it is
        // created. Only the flag is stored here, with no version code, and the popup is still
        // skipped.
        GlobalPreferences.put(RuntimeEnvironment.getApplication(), "privacy_confirm", true);
        // Granting up front lets the game start without answerPermissions being called.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL_PERMISSIONS);

        SplashActivity splash = launchSplashPastThreeSeconds();
        assertNull(ShadowDialog.getLatestDialog());
        assertGameStarted(splash);
    }

    @Test
    public void consentCountsOnlyForTheVersionCodeItWasGivenUnder() {
        // Worked case: flag true with version 37 is not confirmed, so show() opens the dialog.
        // Changing only the version to 38 makes isConfirmed true.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        GlobalPreferences.put(splash, "privacy_confirm", true);
        GlobalPreferences.put(splash, "privacy_last_ver", 37);
        assertFalse(PrivacyPolicyPopup.isConfirmed(splash));
        new PrivacyPolicyPopup(splash).show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        GlobalPreferences.put(splash, "privacy_last_ver", 38);
        assertTrue(PrivacyPolicyPopup.isConfirmed(splash));
    }

    @Test
    public void popupShowsAgainAfterAShowThatConsentSkippedAndAfterAnAnswer() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        GlobalPreferences.put(splash, "privacy_confirm", true);
        GlobalPreferences.put(splash, "privacy_last_ver", 38);
        PrivacyPolicyPopup popup = new PrivacyPolicyPopup(splash);
        // With consent stored under 38, a plain show() opens nothing.
        popup.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // show(true) opens the popup despite the stored consent.
        popup.show(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        findButton(latestDialogView(), "同意").performClick();
        // Clears the recorded latest dialog, so the next check sees only the dialog opened by the
        // second forced show, after an answer was given.
        ShadowDialog.reset();

        popup.show(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void everyDeniedPermissionOutcomeShowsTheToastAndStillStartsTheGame() {
        // Consent is stored once for all three launches, so each launch goes straight to the
        // permission request.
        GlobalPreferences.put(RuntimeEnvironment.getApplication(), "privacy_confirm", true);
        String[][] grantedPerOutcome = {
                {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}, // some granted
                {},                                                                       // none granted, may ask again
                {}};                                                                      // none granted, never ask again
        for (int outcome = 0; outcome < grantedPerOutcome.length; outcome++) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, outcome == 1);
            // Reset on each pass so the assertion reads this launch's toast and not the one from
            // the previous pass.
            ShadowToast.reset();
            SplashActivity splash = launchSplashPastThreeSeconds();
            answerPermissions(splash, grantedPerOutcome[outcome]);

            assertEquals(DENIED_TOAST, ShadowToast.getTextOfLatestToast());
            assertGameStarted(splash);
        }
    }

    @Test
    public void htmlPolicyShowsInTheWebViewAndPlainTextInTheTextView() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        PrivacyPolicyPopup htmlPopup = new PrivacyPolicyPopup(splash);
        // A full HTML document as content puts exactly one PrivacyWebView in the dialog. A plain
        // string puts none and shows the text in a TextView.
        htmlPopup.setContentText("<html><head><title>policy</title></head><body>web policy</body></html>");
        htmlPopup.show(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, findViews(latestDialogView(), PrivacyWebView.class).size());

        PrivacyPolicyPopup textPopup = new PrivacyPolicyPopup(splash);
        textPopup.setContentText("plain policy");
        textPopup.show(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(findViews(latestDialogView(), PrivacyWebView.class).isEmpty());
        // orElse(null) with assertNotNull checks that some TextView holds exactly the plain text.
        assertNotNull(findViews(latestDialogView(), TextView.class).stream()
                .filter(view -> view.getText().toString().equals("plain policy")).findFirst().orElse(null));
    }
}

package com.MelveRia.SevenYearsCH;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameservice.GameService;

/**
 * What the tests share: starting the game as the splash starts it, answering the system's
 * permission request, waiting for work that comes back from other threads, finding views in
 * dialogs, and reading what reached Unity.
 */
public final class GameTestSupport {
    /**
     * These are the extras the platform uses on its permission-request intent; the answer is built
     * with the same keys.
     */
    private static final String EXTRA_PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String EXTRA_PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private GameTestSupport() {
    }

    /**
     * Starts the service, then builds the game activity through create, start and resume.
     */
    public static GameMainActivity launchGame() throws Exception {
        GameService.start();
        return Robolectric.buildActivity(GameMainActivity.class).setup().get();
    }

    /**
     * Runs the main looper until the condition holds; replies from the service arrive from other
     * threads, so it waits up to 10 s for them.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline of 10 s. The looper is idled on each round so that main-thread
        // callbacks run, and the 10 ms sleep gives other threads time to answer.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Messages sent to Unity, as "object.method: payload".
     */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Waits for the first message to Unity's object.method and returns its payload.
     */
    public static String awaitUnity(String objectAndMethod) throws InterruptedException {
        // The ": " in the prefix keeps "A.B" from matching messages for "A.BC".
        String prefix = objectAndMethod + ": ";
        waitFor(() -> unityMessages().stream().anyMatch(m -> m.startsWith(prefix)));
        for (String message : unityMessages()) {
            if (message.startsWith(prefix)) {
                return message.substring(prefix.length());
            }
        }
        // Unreachable while the log only grows, because waitFor returns only after a match exists.
        throw new AssertionError();
    }

    /**
     * Answers the permission request that the activity made, granting the given permissions only.
     */
    public static void answerPermissions(Activity activity, String... granted) {
        // Idles first so that the activity has made its permission request.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] asked = request.intent.getStringArrayExtra(EXTRA_PERMISSION_NAMES);
        List<String> grantedList = Arrays.asList(granted);
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // Every asked permission that is not in granted is denied. Names in granted that were
            // not asked add no result.
            results[i] = grantedList.contains(asked[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Granted on the application as well, so later permission checks agree with the results
        // passed back.
        shadowOf(activity.getApplication()).grantPermissions(granted);
        Intent answer = new Intent().putExtra(EXTRA_PERMISSION_NAMES, asked).putExtra(EXTRA_PERMISSION_RESULTS, results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View latestDialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Depth-first with the root first and children in index order. Tests that pick views by index
     * depend on this order.
     */
    public static <T extends View> List<T> findViews(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findViews(group.getChildAt(i), type));
            }
        }
        return found;
    }

    public static Button findButton(View root, String text) {
        for (Button button : findViews(root, Button.class)) {
            // Only visible buttons count. contentEquals compares the button's CharSequence text
            // without converting it to a String.
            if (button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }
}

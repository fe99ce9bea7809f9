/*
 * Compares the manifest's requested permissions with those already granted. It then either answers
 * at once or adds a UI-less fragment that makes the system request and sorts the result. The
 * fragment removes itself before it calls the listener, so each request adds and removes exactly
 * one fragment.
 */
package com.brineria.gwjniutils.gwcoreutils.permissionext;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for the permissions the manifest requests and that are not granted yet, through a headless
 * fragment, and reports the answer as one of the four PermissionListener outcomes.
 */
public class AndPermissionHelper {
    private static final String FRAGMENT_TAG = "AndPermissionHelper";
    /**
     * Results with any other request code are ignored, so the fragment reacts only to its own
     * request.
     */
    private static final int REQUEST_CODE = 0x4750;

    /**
     * Must run on an activity whose fragment manager can take a transaction, and the listener is
     * called at most once per call.
     */
    public static void autoRequestPermission(Activity activity, PermissionListener listener) {
        List<String> requested = new ArrayList<>();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                requested.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        List<String> missing = new ArrayList<>();
        for (String permission : requested) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Nothing is shown when every permission is already granted, and the listener gets the
        // full requested list.
        if (missing.isEmpty()) {
            listener.onAlwaysSucceed(requested);
            return;
        }

        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.listener = listener;
        // A fragment added without a view gives the activity a place to receive the system's
        // result callback. commitAllowingStateLoss lets the commit go through even after the
        // activity's state was saved.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static class PermissionFragment extends Fragment {
        /**
         * Set by autoRequestPermission before the fragment is added, and read in onCreate.
         */
        String[] permissions;
        PermissionListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            // Relies on names and grantResults having the same length and order, as the system
            // delivers them.
            for (int i = 0; i < names.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(names[i]);
                } else {
                    denied.add(names[i]);
                }
            }
            // A permission that was denied and has no rationale to show was denied for good.
            boolean canAskAgain = false;
            for (String permission : denied) {
                canAskAgain |= shouldShowRequestPermissionRationale(permission);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

            // With 3 permissions asked, 1 granted and 2 denied, the result is onPartialSucceed
            // whatever the rationale says. Only when all are denied does canAskAgain choose
            // between onNoPermissionSucceed and onAlwaysDenied.
            if (denied.isEmpty()) {
                listener.onAlwaysSucceed(granted);
            } else if (!granted.isEmpty()) {
                listener.onPartialSucceed(granted, denied);
            } else if (canAskAgain) {
                listener.onNoPermissionSucceed(denied);
            } else {
                listener.onAlwaysDenied(denied);
            }
        }
    }
}

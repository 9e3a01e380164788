package com.lorsalix.android.queeryme.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;

/**
 * Asks for runtime permissions on behalf of screens and cards. The activity forwards every
 * onRequestPermissionsResult here; results for codes this class did not hand out are ignored.
 */
public class PermissionsManager {
    private static final String TAG = "PermissionsManager";

    /**
     * Request codes start here, clear of the fixed codes used elsewhere (Utils uses 123).
     */
    private static final int FIRST_REQUEST_CODE = 1000;

    /**
     * One instance for the process. It holds the last activity given to it.
     */
    private static PermissionsManager singleton = null;

    private Activity activity;
    private int nextRequestCode = FIRST_REQUEST_CODE;
    private SparseArray<PendingRequest> pending = new SparseArray<PendingRequest>();

    public interface PermissionListener {
        void permissionGranted(String perm);
        void permissionDenied(String perm);
    }

    private static class PendingRequest {
        final String perm;
        final PermissionListener listener;

        PendingRequest(String perm, PermissionListener listener) {
            this.perm = perm;
            this.listener = listener;
        }
    }

    private PermissionsManager(Activity a) {
        activity = a;
    }

    /**
     * Returns the single instance, remembering a as the activity that asks from now on.
     */
    public static synchronized PermissionsManager getSingleton(Activity a) {
        // The first call may pass null. A later null keeps the activity already stored.
        if (singleton == null) {
            singleton = new PermissionsManager(a);
        } else if (a != null) {
            singleton.activity = a;
        }
        return singleton;
    }

    /**
     * Reports at once when the permission is already held (always so before Android 6);
     * otherwise asks the user and reports from onRequestPermissionsResult.
     */
    public void requestPermission(String perm, PermissionListener listener) {
        // Before Android 6, permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            notifyListener(listener, perm, true);
            return;
        }
        if (activity == null) {
            Log.e(TAG, "No activity to ask for " + perm);
            notifyListener(listener, perm, false);
            return;
        }
        // An already-held permission is reported synchronously, before this method returns.
        if (ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED) {
            notifyListener(listener, perm, true);
            return;
        }

        // FragmentActivity accepts only the lower 16 bits of a request code.
        int code = nextRequestCode++;
        // Codes run from 1000 to 65535 (0xffff), then wrap back to 1000.
        if (nextRequestCode > 0xffff) {
            nextRequestCode = FIRST_REQUEST_CODE;
        }
        // Stored before asking, so the result can be matched even if it arrives at once.
        pending.put(code, new PendingRequest(perm, listener));
        Log.d(TAG, "Requesting " + perm + " with code " + code);
        ActivityCompat.requestPermissions(activity, new String[]{perm}, code);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes from other callers, such as Utils' 123, are never in pending, so they land here
        // and are ignored.
        PendingRequest request = pending.get(requestCode);
        if (request == null) {
            Log.d(TAG, "Ignoring result for unknown request code " + requestCode);
            return;
        }
        // Removed first, so each request reports at most once.
        pending.remove(requestCode);
        // An interrupted request comes back with empty arrays, which counts as denied.
        boolean granted = false;
        if (permissions != null && grantResults != null) {
            // Only the entry for the requested permission counts, and the loop stays within both
            // arrays.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (request.perm.equals(permissions[i])) {
                    granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
        }
        notifyListener(request.listener, request.perm, granted);
    }

    /**
     * A null listener is allowed; the result is then dropped.
     */
    private static void notifyListener(PermissionListener listener, String perm, boolean granted) {
        if (listener == null) {
            return;
        }
        if (granted) {
            listener.permissionGranted(perm);
        } else {
            listener.permissionDenied(perm);
        }
    }
}

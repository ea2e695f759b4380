package Utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    // the code use it to identify the request for Camera
    public static final int CAMERA_REQUEST_CODE = 1003;
    /**
     * Request codes must differ so that permission results can be told apart.
     */
    public static final int STORAGE_REQUEST_CODE = 1004;

    /**
     * True only when the first result is granted. An empty array counts as denied.
     */
    public static boolean isGranted(@NonNull int[] grantResults) {
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkAndRequestPermissionsForCamera(Activity activity) {
        // PERMISSION CAMERA IS ALREADY GRANTED return true;
        // PERMISSION CAMERA IS DENIED:
        // 1) the first time users are asked
        // 2) users checked "Dont ask again"
        // 3) "Do not allow camera" is set by device policy
        return checkAndRequestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PermissionHelper.CAMERA_REQUEST_CODE);
    }

    public static boolean checkAndRequestPermissionsForStorage(Activity activity) {
        // PERMISSION STORAGE IS ALREADY GRANTED return true;
        // PERMISSION STORAGE IS DENIED:
        // 1) the first time users are asked
        // 2) users checked "Dont ask again"
        return checkAndRequestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionHelper.STORAGE_REQUEST_CODE);
    }

    /**
     * Returns true without prompting when every permission is already held. Otherwise it starts
     * the system request and returns false, and the outcome later arrives under requestCode.
     */
    private static boolean checkAndRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (hasAllPermissions(activity, permissions)) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return false;
        }
    }

    /**
     * Checks every permission in the array, not only the camera. Any one that is not granted makes
     * the result false.
     */
    private static boolean hasAllPermissions(Activity activity, String[] permissions) {
        for (String permission:permissions){
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

// Stand-in for the support library's ActivityCompat, which no registry reachable here serves:
// hands the permission request on to the platform.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Needs API 23, unlike the support library, which also handles older platforms.
        activity.requestPermissions(permissions, requestCode);
    }
}

// Stand-in for the support library's AppCompatActivity, which no registry reachable here serves:
// the screens use only what the platform's Activity already gives them.
package android.support.v7.app;

import android.app.Activity;

/**
 * Empty, so none of the library's action bar or theme support.
 */
public class AppCompatActivity extends Activity {
}

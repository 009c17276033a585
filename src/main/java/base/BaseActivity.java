/*
 * Common base for activities: it applies the theme chosen in settings, turns the layout's toolbar
 * into the action bar on first use, and starts an anonymous Firebase sign-in.
 */
package base;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import app.util.AppHelper;
import app.util.AppUtils;

public class BaseActivity extends AppCompatActivity {

    /**
     * The light or dark theme that pref_theme selects; called before super.onCreate.
     */
    public void applyTheme(Activity activity) {
        activity.setTheme(AppUtils.getThemeResId(activity));
    }

    /**
     * The layout's toolbar becomes the action bar the first time it is asked for.
     */
    protected ActionBar getActionBarCompat() {
        if (getSupportActionBar() == null) {
            // Runs only while no action bar is set, so later calls return the same bar instead of
            // building another toolbar.
            setSupportActionBar(AppHelper.setupToolbar(this));
        }
        return getSupportActionBar();
    }

    protected void signInAnonymously() {
        // The returned task is ignored, so nothing here waits for or reacts to the sign-in result.
        FirebaseAuth.getInstance().signInAnonymously();
    }
}

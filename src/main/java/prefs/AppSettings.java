/*
 * Reads two boolean preferences through AppUtils on every call, with no caching, so changes take
 * effect at once.
 */
package prefs;

import android.content.Context;

import app.billing.PremiumState;
import app.util.AppUtils;

/**
 * Settings the floating thesaurus and the ads read. Premium is the stored purchase flag, which
 * stays unset until a purchase sets it.
 */
public class AppSettings implements PremiumState {
    private final Context context;

    public AppSettings(Context context) {
        this.context = context;
    }

    /**
     * Passed to the look-ups as their includeBritish argument.
     */
    public boolean isExactMatch() {
        // Defaults to true when the preference was never saved.
        return AppUtils.getBooleanPref(context, "pref_exact_match", true);
    }

    @Override
    public boolean isActive() {
        // Reads the key "purchased premium", with default false when it is absent.
        return AppUtils.getBooleanPref(context, "purchased premium", false);
    }
}

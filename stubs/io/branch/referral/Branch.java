/*
 * Stand-in for the Branch deep-link SDK: the link service is not rebuilt. A session hands back the
 * opening link's query parameters as its referring parameters, on the main thread after the call.
 */
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static final Branch INSTANCE = new Branch();

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static Branch getInstance() {
        return INSTANCE;
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        // Holds only the link's query parameters; Branch also adds keys such as
        // +clicked_branch_link and +is_first_session.
        JSONObject params = new JSONObject();
        BranchError error = null;
        try {
            if (data != null && data.isHierarchical()) {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            }
        } catch (JSONException e) {
            error = new BranchError(e.getMessage());
        }
        BranchError result = error;
        new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(params, result));
        return true;
    }
}

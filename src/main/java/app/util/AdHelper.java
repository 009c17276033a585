/*
 * Creates, sizes, loads and hides a banner ad inside a caller-owned placeholder layout.
 * ensureAdView builds the AdView only when the caller has none, adds it to the placeholder and
 * sizes it with getAdaptiveBannerSize. loadAd then sends a request and installs a listener that
 * shows both views on success. On success it either pauses and hides the ad through updateAdState
 * or clears the stored premium flag. Callers keep the returned AdView and pass it back on later
 * calls, so only one ad view is ever added per placeholder.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.elratra.app.pocketthesaurus.R;
import com.elratra.app.pocketthesaurus.ui.BaseApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.billing.PremiumState;

public class AdHelper {
    public static AdSize getAdaptiveBannerSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        // Converts the screen width from pixels to dp, with truncation: 1080 px at density 2.75
        // gives 392.7, stored as 392.
        int adWidth = (int) (widthPixels / density);

        // The banner height is picked for the orientation current at this call, so the size
        // matches only that orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    public static AdView ensureAdView(Context context, ViewGroup placeholderView, AdView adView) {
        // A non-null view is returned untouched, which keeps repeated calls from adding a second
        // child to the placeholder.
        if (adView == null) {
            Context mContext;
            if (context == null) {
                // A null context falls back to the application instance, which then supplies the
                // ad unit string and the screen metrics.
                mContext = BaseApplication.getInstance();
            } else {
                mContext = context;
            }
            adView = new AdView(mContext);
            adView.setAdUnitId(mContext.getString(R.string.ad_unit_for_banner_id));
            placeholderView.addView(adView);
            AdSize adSize = getAdaptiveBannerSize(mContext);
            adView.setAdSize(adSize);
        }

        return adView;
    }

    /**
     * Pausing and resuming is independent of visibility; GONE also removes the ad from layout,
     * unlike INVISIBLE, and a null view makes the call a no-op.
     */
    public static void updateAdState(AdView adView, boolean isPause, boolean isVisibility) {

        System.out.println("ispause and isvisibility");
        System.out.println(isPause);
        System.out.println(isVisibility);
        if (adView != null) {
            if (isPause) {
                adView.pause();
            } else {
                adView.resume();
            }
            adView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        }
    }

    public static void loadAd(Context context, AdView adView, View placeholderView,
                              PremiumState isPremium, boolean isPremiumView) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        Context appCtx;
        if (context == null) {
            appCtx = BaseApplication.getInstance();
        } else {
            appCtx = context;
        }

        // AppUtils.resolveLocation is reached only when both fine and coarse location permissions
        // are granted; the request is built the same way either way.
        if (ContextCompat.checkSelfPermission(appCtx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(appCtx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            AppUtils.resolveLocation(appCtx, null);
        }
        adView.loadAd(adRequestBuilder.build());

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A failed load is logged to Crashlytics as a Throwable whose message joins
                // domain, code, message, cause and, when present, the response info.
                FirebaseCrashlytics.getInstance().recordException(new Throwable(loadAdError.getDomain() + " " + loadAdError.getCode() + " " + loadAdError.getMessage() + " " + loadAdError.getCause() +
                        " \n" + (loadAdError.getResponseInfo() != null ? loadAdError.getResponseInfo().toString() : "")));
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                System.out.println("Loaded Ad");
                // Success reveals the placeholder as well as the ad, since either may have been
                // hidden earlier.
                placeholderView.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
                // Hidden and paused when premium is active, or when the stored "purchased premium"
                // flag is true and the caller marks this a premium view; with the flag true but
                // isPremiumView false, the else branch resets the flag to false.
                if (isPremium.isActive() || (AppUtils.getBooleanPref(appCtx, "purchased premium", false) && isPremiumView)) {
                    updateAdState(adView, true, false);
                } else {
                    AppUtils.putBooleanPref(appCtx, "purchased premium", false);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }
}

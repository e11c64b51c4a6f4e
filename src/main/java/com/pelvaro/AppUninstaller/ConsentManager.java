/*
 * Wraps the consent library's ConsentInformation in one process-wide instance so screens can ask
 * whether ads may be requested and can run the consent flow. requestConsent first refreshes the
 * consent status, then loads and shows the form only when the library says one is needed. In both
 * the update path and the form path, any FormError is passed to the caller's ConsentCallback.
 */
package com.pelvaro.AppUninstaller;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {
    public static ConsentManager instance;
    public final ConsentInformation consentInfo;

    public ConsentManager(Context context) {
        consentInfo = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Creates the shared instance on the first call only; later calls return it and ignore their
     * context argument.
     */
    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInfo.canRequestAds();
    }

    public void requestConsent(Activity activity, ConsentCallback callback) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // If the update succeeds, the form step runs next; if it fails, the update error goes
        // straight to the callback. Either way the callback is reached.
        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                () -> showConsentForm(activity, callback),
                (formError) -> deliverError(callback, formError));
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptions(Activity activity, ConsentForm.OnConsentFormDismissedListener callback) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, callback);
    }

    private static void showConsentForm(Activity activity, ConsentCallback callback) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, (formError) -> deliverResult(callback, formError));
    }

    private static void deliverResult(ConsentCallback callback, FormError formError) {
        callback.onResult(formError);
    }

    private static void deliverError(ConsentCallback callback, FormError formError) {
        callback.onResult(formError);
    }

    public interface ConsentCallback {
        void onResult(FormError formError);
    }
}

/* Stand-in for the User Messaging Platform SDK, which no registry reached here serves: only the members this app calls. */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}

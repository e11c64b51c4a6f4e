/* Stand-in for the User Messaging Platform SDK, which no registry reached here serves: only the members this app calls. */
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

// Stand-in for Google Analytics (not served by any registry here): describes an exception by its
// text and the thread's name.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        return t + " {" + threadName + "}";
    }
}

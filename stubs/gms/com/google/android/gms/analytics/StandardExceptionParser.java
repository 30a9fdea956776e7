// Stand-in for the Google Play services analytics class of this name, which no registry here
// serves: only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

/**
 * Describes an exception in one line: its type, its message, where it was thrown and the thread.
 */
public class StandardExceptionParser {

    public StandardExceptionParser(Context pContext, Collection<String> pAdditionalPackages) {
    }

    public String getDescription(String pThreadName, Throwable pThrowable) {
        StackTraceElement[] trace = pThrowable.getStackTrace();
        String where = trace.length > 0 ? " @" + trace[0].getClassName() + ":" + trace[0].getLineNumber() : "";
        return pThrowable.getClass().getSimpleName() + " (" + pThrowable.getMessage() + ")" + where + " {" + pThreadName + "}";
    }
}

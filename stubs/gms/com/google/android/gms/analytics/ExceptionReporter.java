// Stand-in for the Google Play services analytics class of this name, which no registry here
// serves: only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Reports an uncaught exception as a fatal hit, then hands it to the handler that was there before.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker mTracker;
    private final Thread.UncaughtExceptionHandler mPreviousHandler;
    private final Context mContext;

    public ExceptionReporter(Tracker pTracker, Thread.UncaughtExceptionHandler pPreviousHandler, Context pContext) {
        mTracker = pTracker;
        mPreviousHandler = pPreviousHandler;
        mContext = pContext;
    }

    @Override
    public void uncaughtException(Thread pThread, Throwable pThrowable) {
        mTracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(new StandardExceptionParser(mContext, null).getDescription(pThread.getName(), pThrowable))
                .setFatal(true)
                .build());
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(pThread, pThrowable);
        }
    }
}

// Plain stand-in for Google Play services' PendingResult: holds a result that is already known
// and hands it to the callback on the main looper, as the real one delivers on the UI thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public abstract class PendingResult<R extends Result> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);

    /** A result known at once; made through PendingResults. */
    static final class Immediate<R extends Result> extends PendingResult<R> {
        private final R result;

        Immediate(R result) {
            this.result = result;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}

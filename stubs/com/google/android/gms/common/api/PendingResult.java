package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' pending result (not served on Maven Central). The in-memory
 * service answers at once, so the result is already here: a callback gets it on the caller's
 * thread and await returns it.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }

    public R await() {
        return result;
    }
}

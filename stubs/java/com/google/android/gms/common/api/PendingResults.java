// Plain stand-in for Google Play services' PendingResults: makes a PendingResult for a result
// that is already known.
package com.google.android.gms.common.api;

public final class PendingResults {

    private PendingResults() {
    }

    public static PendingResult<Status> immediatePendingResult(Status result) {
        return new PendingResult.Immediate<>(result);
    }
}

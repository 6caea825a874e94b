package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads load error. Every load fails here, because no ad service
 * exists on this host.
 */
public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError(" + code + ", " + message + ")";
    }

    /** The error every load in this stand-in reports. */
    static LoadAdError noService() {
        return new LoadAdError(3, "No ad service available");
    }
}

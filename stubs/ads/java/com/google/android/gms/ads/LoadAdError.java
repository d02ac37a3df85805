package com.google.android.gms.ads;

/**
 * Stand-in (ad service): the error an ad load reports. Only the members this project calls.
 */
public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

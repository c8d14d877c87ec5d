/*
 * Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK (not served here).
 * No ad service is here, so a request carries nothing that changes how an InterstitialAd loads.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** The test device id of emulators. */
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private AdRequest() {
    }

    public static final class Builder {

        /** Asks for test ads on the given device; with no ad service here it has no effect. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/*
 * Stand-in for the FingerprintJS Android library (not served by any registry here): the result handed
 * to the listener of Fingerprinter.getFingerprint.
 */
package com.fingerprintjs.android.fingerprint;

public class FingerprintResult {

    private final String fingerprint;

    FingerprintResult(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getFingerprint() {
        return fingerprint;
    }
}

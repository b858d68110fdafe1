/*
 * Stand-in for the FingerprintJS Android library (not served by any registry here): hands out the
 * Fingerprinter for a context and configuration.
 */
package com.fingerprintjs.android.fingerprint;

import android.content.Context;

public class FingerprinterFactory {

    public static Fingerprinter getInstance(Context context, Configuration configuration) {
        return new Fingerprinter(context.getApplicationContext(), configuration);
    }
}

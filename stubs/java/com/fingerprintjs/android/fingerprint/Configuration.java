/*
 * Stand-in for the FingerprintJS Android library (not served by any registry here): only the members
 * that FlexIptvStart calls. The configuration's version is part of what the fingerprint is made from.
 */
package com.fingerprintjs.android.fingerprint;

public class Configuration {

    final int version;

    public Configuration(int version) {
        this.version = version;
    }
}

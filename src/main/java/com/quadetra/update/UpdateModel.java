/*
 * Gson maps a reply's "version_number" key to an int, which stays 0 when the key is absent.
 */
package com.quadetra.update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateModel {

    @SerializedName("version_number")
    @Expose
    private int versionNumber;

    public int getVersionNumber() {
        return versionNumber;
    }
}

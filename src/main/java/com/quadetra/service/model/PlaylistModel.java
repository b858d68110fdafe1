/*
 * Gson fills these four read-only fields from one playlist entry of a reply, by the JSON keys
 * shown; nothing here checks or changes them.
 */
package com.quadetra.service.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * xserver is the playlist server's address without a trailing slash.
 */
public class PlaylistModel {

    /**
     * Stays 0 when the reply has no "id" key.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("xuser")
    @Expose
    private String xuser;
    @SerializedName("xpass")
    @Expose
    private String xpass;
    @SerializedName("xserver")
    @Expose
    private String xserver;

    public int getId() {
        return id;
    }

    public String getXuser() {
        return xuser;
    }

    public String getXpass() {
        return xpass;
    }

    public String getXserver() {
        return xserver;
    }
}

/*
 * Gson fills these fields from the authorization reply, using the JSON key named in each
 * SerializedName, and Expose lets a Gson built to include only exposed fields still read them.
 * There are getters and no setters, so values come only from parsing. A key missing from the reply
 * leaves its field at 0, null or false, and getClientOtpActive reads the boolean under a get
 * prefix.
 */
package com.quadetra.authorize.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthDataModels {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("client_otp")
    @Expose
    private String clientOtp;
    @SerializedName("client_crm")
    @Expose
    private int clientCrm;
    @SerializedName("client_user")
    @Expose
    private String clientUser;
    @SerializedName("client_pass")
    @Expose
    private String clientPass;
    @SerializedName("client_otp_active")
    @Expose
    private boolean clientOtpActive;
    @SerializedName("status")
    @Expose
    private String status;

    public int getId() {
        return id;
    }

    public String getClientOtp() {
        return clientOtp;
    }

    public int getClientCrm() {
        return clientCrm;
    }

    public String getClientUser() {
        return clientUser;
    }

    public String getClientPass() {
        return clientPass;
    }

    public boolean getClientOtpActive() {
        return clientOtpActive;
    }

    public String getStatus() {
        return status;
    }
}

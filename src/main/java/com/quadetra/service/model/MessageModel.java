/*
 * Gson fills message from a reply's "message" key; getMessage returns it, or null when absent.
 */
package com.quadetra.service.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageModel {

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}

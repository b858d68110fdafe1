/*
 * Holds one string that Gson reads from and writes to JSON under the key "stripe", with a plain
 * getter and setter.
 */
package com.quadetra.payment.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Payment {
    @SerializedName("stripe")
    @Expose
    private String stripe;

    public String getStripe() {
        return stripe;
    }

    public void setStripe(String stripe) {
        this.stripe = stripe;
    }
}

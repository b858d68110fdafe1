/*
 * Gson model of one subscription record; each field is filled from the JSON key in its
 * SerializedName and returned unchanged by its getter. The services here parse it with a plain
 * Gson instance, which ignores @Expose, so every field is read. Keys absent from the JSON leave id
 * at 0, the booleans false and the strings null.
 */
package com.quadetra.service.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiSubscription {

    /**
     * SubscriptionService skips an entry whose id is 661974.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("nick_name")
    @Expose
    private String nickName;
    @SerializedName("nick_last")
    @Expose
    private String nick_last;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("user_pass")
    @Expose
    private String userPass;
    @SerializedName("otp_code")
    @Expose
    private String otpCode;
    @SerializedName("otp_activated")
    @Expose
    private boolean otpActivated;
    /**
     * Stored by SubscriptionService as whether the box is active; an absent key reads as false.
     */
    @SerializedName("active_account")
    @Expose
    private boolean activeAccount;
    /**
     * Stored by SubscriptionService as the on-demand flag; also false when the key is absent.
     */
    @SerializedName("enable_popcorn")
    @Expose
    private boolean enablePopcorn;
    @SerializedName("stripe_customer_id")
    @Expose
    private String stripeCustomerId;
    @SerializedName("stripe_subscription_id")
    @Expose
    private String stripeSubscriptionId;
    @SerializedName("email_address")
    @Expose
    private String emailAddress;
    @SerializedName("start_date")
    @Expose
    private String startDate;
    @SerializedName("end_date")
    @Expose
    private String endDate;
    /**
     * The JSON key is spelled "subscryption_name"; the Java field name differs, so only this
     * annotation links them.
     */
    @SerializedName("subscryption_name")
    @Expose
    private String subscriptionName;
    @SerializedName("device_ip")
    @Expose
    private String device_ip;
    @SerializedName("demo")
    @Expose
    private boolean demo;

    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNick_last() {
        return nick_last;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPass() {
        return userPass;
    }

    public String getOtpCode() {
        return otpCode;
    }

    public boolean getOtpActivated() {
        return otpActivated;
    }

    public boolean getActiveAccount() {
        return activeAccount;
    }

    public boolean getEnablePopcorn() {
        return enablePopcorn;
    }

    public String getStripeCustomerId() {
        return stripeCustomerId;
    }

    public String getStripeSubscriptionId() {
        return stripeSubscriptionId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getSubscriptionName() {
        return subscriptionName;
    }

    public String getDevice_ip() {
        return device_ip;
    }

    public boolean getDemo() {
        return demo;
    }
}

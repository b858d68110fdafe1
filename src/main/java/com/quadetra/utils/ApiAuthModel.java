/*
 * Holds a configuration record that Gson reads from JSON. Each field's JSON key comes from its
 * @SerializedName, and @Expose keeps the field when the Gson instance drops unannotated fields.
 * Serializable lets a filled object be passed or stored as bytes, and the fixed serialVersionUID
 * keeps stored forms readable after compatible class changes. Callers read values through the
 * getters after parsing.
 */
package com.quadetra.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiAuthModel implements Serializable {

    private final static long serialVersionUID = -6625853079864808712L;
    @SerializedName("id")
    @Expose
    private Integer id;
    @Expose
    private String endpointSubtitle;

    /**
     * These flags are boxed Integers, so a key missing from the JSON leaves null rather than 0,
     * and unboxing that null in a caller throws NullPointerException.
     */
    @SerializedName("check_update")
    @Expose
    private Integer checkUpdate;
    @SerializedName("check_message")
    @Expose
    private Integer checkMessage;
    @SerializedName("check_heartbeat")
    @Expose
    private Integer checkHeartbeat;
    @SerializedName("check_subscription")
    @Expose
    private Integer checkSubscription;

    @SerializedName("endpoint_storage_movie")
    @Expose
    private String endpointStorageMovie;
    /**
     * Filled from the endpoint_xstream_https key, but reached through getStripeKeys and
     * setStripeKeys under the field's own name.
     */
    @SerializedName("endpoint_xstream_https")
    @Expose
    private String stripeKeys;

    /**
     * No args constructor for use in serialization
     */
    public ApiAuthModel() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEndpointSubtitle() {
        return endpointSubtitle;
    }

    public void setEndpointSubtitle(String endpointSubtitle) {
        this.endpointSubtitle = endpointSubtitle;
    }

    public Integer getCheckUpdate() {
        return checkUpdate;
    }

    public void setCheckUpdate(Integer checkUpdate) {
        this.checkUpdate = checkUpdate;
    }

    public Integer getCheckMessage() {
        return checkMessage;
    }

    public void setCheckMessage(Integer checkMessage) {
        this.checkMessage = checkMessage;
    }

    public Integer getCheckHeartbeat() {
        return checkHeartbeat;
    }

    public void setCheckHeartbeat(Integer checkHeartbeat) {
        this.checkHeartbeat = checkHeartbeat;
    }

    public Integer getCheckSubscription() {
        return checkSubscription;
    }

    public void setCheckSubscription(Integer checkSubscription) {
        this.checkSubscription = checkSubscription;
    }

    public String getEndpointStorageMovie() {
        return endpointStorageMovie;
    }

    public void setEndpointStorageMovie(String endpointStorageMovie) {
        this.endpointStorageMovie = endpointStorageMovie;
    }

    public String getStripeKeys() {
        return stripeKeys;
    }

    public void setStripeKeys(String stripeKeys) {
        this.stripeKeys = stripeKeys;
    }
}

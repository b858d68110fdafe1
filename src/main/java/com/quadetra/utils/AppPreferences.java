/*
 * Reads and writes one private SharedPreferences file through typed getters and setters, each
 * bound to a literal key string. Getters read appSharedPrefs and fall back to a fixed default when
 * the key is absent; setters stage values on the editor made once in the constructor. Staged
 * values are not visible to the getters until the editor is applied or committed, so a set
 * followed by a get on the same key returns the old value. A getter and setter pair must spell the
 * key identically, or they address different entries.
 */
package com.quadetra.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. Setters only put into the shared {@link #prefsEditor}; callers apply or commit it.
 */
public class AppPreferences {

    /**
     * The tests open this same file name directly to check what the app stored, so renaming it
     * breaks them.
     */
    private static final String PREFS_NAME = "FlexIptvPreferences";
    private final SharedPreferences appSharedPrefs;
    /**
     * One editor per instance: two AppPreferences objects stage separately, and committing one
     * writes only its own staged values.
     */
    public final SharedPreferences.Editor prefsEditor;

    /**
     * Any Context reaches the same file; the tests pass the Application, then commit through
     * prefsEditor before starting the activity.
     */
    public AppPreferences(Context context) {
        appSharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
    }

    /**
     * False when the key was never written.
     */
    public boolean getBoxActive() {
        return appSharedPrefs.getBoolean("boxActive", false);
    }

    /**
     * The four check intervals default to 0 when unset; the start flow stores them from the
     * server's settings reply.
     */
    public int getCheckHeartbeat() {
        return appSharedPrefs.getInt("checkHeartbeat", 0);
    }

    public int getCheckMessage() {
        return appSharedPrefs.getInt("checkMessage", 0);
    }

    public int getCheckSubscription() {
        return appSharedPrefs.getInt("checkSubscription", 0);
    }

    public int getCheckUpdate() {
        return appSharedPrefs.getInt("checkUpdate", 0);
    }

    /**
     * 0 means no client id stored; the tests expect 0 after the server reports an unknown device.
     */
    public int getClientId() {
        return appSharedPrefs.getInt("clientId", 0);
    }

    /**
     * Empty until set; the tests show that when it differs from the playlist server's address the
     * start flow clears local data, and keeps it when it matches.
     */
    public String getEndpointXstreamHttps() {
        return appSharedPrefs.getString("endpointXstreamHttps", "");
    }

    public boolean getFixedMenu() {
        return appSharedPrefs.getBoolean("fixedMenu", false);
    }

    public int getLastCategoryMenuPosition() {
        return appSharedPrefs.getInt("lastCategoryMenuPosition", 0);
    }

    public int getLastLiveChannelPosition() {
        return appSharedPrefs.getInt("lastLiveChannelPosition", 0);
    }

    public int getLastLiveChannelRow() {
        return appSharedPrefs.getInt("lastLiveChannelRow", 0);
    }

    /**
     * Falls back to "new" rather than an empty string when unset.
     */
    public String getLastSearchTypePopcorn() {
        return appSharedPrefs.getString("lastSearchTypePopcorn", "new");
    }

    public int getLiveMenuPosition() {
        return appSharedPrefs.getInt("liveMenuPosition", 0);
    }

    public int getLiveSelectedCatId() {
        return appSharedPrefs.getInt("liveSelectedCatId", 0);
    }

    public String getLiveSelectedCatName() {
        return appSharedPrefs.getString("liveSelectedCatName", "");
    }

    public String getNotificationMessage() {
        return appSharedPrefs.getString("notificationMessage", "");
    }

    public int getPopcornLastItem() {
        return appSharedPrefs.getInt("popcornLastItem", 0);
    }

    public int getPopcornLastRow() {
        return appSharedPrefs.getInt("popcornLastRow", 0);
    }

    /**
     * Defaults to "UTC", an id TimeZone.getTimeZone accepts, so a missing key still yields a
     * usable zone.
     */
    public String getServerTimeZone() {
        return appSharedPrefs.getString("serverTimeZone", "UTC");
    }

    /**
     * The stored playlist is kept as one string; its format is up to the caller.
     */
    public String getStoredPlaylist() {
        return appSharedPrefs.getString("storedPlaylist", "");
    }

    /**
     * The default is the same text AppUtils.getWifiMacAddress returns when it can't read the
     * address, so an unset key and an unreadable address read alike.
     */
    public String getWifiMac() {
        return appSharedPrefs.getString("wifiMac", "00:00:00:00:00:00");
    }

    /**
     * The playlist credentials default to empty strings when nothing has been stored.
     */
    public String getXpassword() {
        return appSharedPrefs.getString("xpassword", "");
    }

    public String getXusername() {
        return appSharedPrefs.getString("xusername", "");
    }

    /**
     * Each setter replaces any value already staged for its key, so the last call before apply or
     * commit wins.
     */
    public void setBoxActive(boolean boxActive) {
        prefsEditor.putBoolean("boxActive", boxActive);
    }

    public void setBoxUpdate(int boxUpdate) {
        prefsEditor.putInt("boxUpdate", boxUpdate);
    }

    /**
     * Intervals are stored as given; nothing here rejects zero or negative values.
     */
    public void setCheckHeartbeat(int checkHeartbeat) {
        prefsEditor.putInt("checkHeartbeat", checkHeartbeat);
    }

    public void setCheckMessage(int checkMessage) {
        prefsEditor.putInt("checkMessage", checkMessage);
    }

    public void setCheckSubscription(int checkSubscription) {
        prefsEditor.putInt("checkSubscription", checkSubscription);
    }

    public void setCheckUpdate(int checkUpdate) {
        prefsEditor.putInt("checkUpdate", checkUpdate);
    }

    public void setClientDemo(boolean clientDemo) {
        prefsEditor.putBoolean("clientDemo", clientDemo);
    }

    /**
     * The start flow writes the id the server's device check returns; the tests wait for it to
     * appear in the file.
     */
    public void setClientId(int clientId) {
        prefsEditor.putInt("clientId", clientId);
    }

    public void setClientOtp(String clientOtp) {
        prefsEditor.putString("clientOtp", clientOtp);
    }

    public void setClientOtpActivation(boolean clientOtpActivation) {
        prefsEditor.putBoolean("clientOtpActivation", clientOtpActivation);
    }

    public void setClientPass(String clientPass) {
        prefsEditor.putString("clientPass", clientPass);
    }

    public void setClientUser(String clientUser) {
        prefsEditor.putString("clientUser", clientUser);
    }

    public void setDemandActive(boolean demandActive) {
        prefsEditor.putBoolean("demandActive", demandActive);
    }

    public void setDeviceDpi(int deviceDpi) {
        prefsEditor.putInt("deviceDpi", deviceDpi);
    }

    public void setDeviceIp(String deviceIp) {
        prefsEditor.putString("deviceIp", deviceIp);
    }

    public void setEmailAddress(String emailAddress) {
        prefsEditor.putString("emailAddress", emailAddress);
    }

    public void setEndpointStorageMovies(String endpointStorageMovies) {
        prefsEditor.putString("endpointStorageMovies", endpointStorageMovies);
    }

    public void setEndpointXstreamHttps(String endpointXstreamHttps) {
        prefsEditor.putString("endpointXstreamHttps", endpointXstreamHttps);
    }

    public void setEthernetMac(String ethernetMac) {
        prefsEditor.putString("ethernetMac", ethernetMac);
    }

    public void setFirstName(String firstName) {
        prefsEditor.putString("firstName", firstName);
    }

    /**
     * Menu and channel positions are plain ints with no range check; a stale index from an earlier
     * list is returned as is.
     */
    public void setLastCategoryMenuPosition(int lastCategoryMenuPosition) {
        prefsEditor.putInt("lastCategoryMenuPosition", lastCategoryMenuPosition);
    }

    public void setLastLiveChannelPosition(int lastLiveChannelPosition) {
        prefsEditor.putInt("lastLiveChannelPosition", lastLiveChannelPosition);
    }

    public void setLastMovieCategoryId(int lastMovieCategoryId) {
        prefsEditor.putInt("lastMovieCategoryId", lastMovieCategoryId);
    }

    public void setLastName(String lastName) {
        prefsEditor.putString("lastName", lastName);
    }

    public void setLastSearchType(String lastSearchType) {
        prefsEditor.putString("lastSearchType", lastSearchType);
    }

    public void setLastSearchTypePopcorn(String lastSearchTypePopcorn) {
        prefsEditor.putString("lastSearchTypePopcorn", lastSearchTypePopcorn);
    }

    public void setLastSeriesCategoryId(int lastSeriesCategoryId) {
        prefsEditor.putInt("lastSeriesCategoryId", lastSeriesCategoryId);
    }

    public void setLiveMenuPosition(int liveMenuPosition) {
        prefsEditor.putInt("liveMenuPosition", liveMenuPosition);
    }

    /**
     * The tests show the start flow resetting this to 0, stored rather than removed, when the
     * playlist moves to another server.
     */
    public void setLiveSelectedCatId(int liveSelectedCatId) {
        prefsEditor.putInt("liveSelectedCatId", liveSelectedCatId);
    }

    public void setLiveSelectedCatName(String liveSelectedCatName) {
        prefsEditor.putString("liveSelectedCatName", liveSelectedCatName);
    }

    public void setNetworkStatus(int networkStatus) {
        prefsEditor.putInt("networkStatus", networkStatus);
    }

    public void setNotificationMessage(String notificationMessage) {
        prefsEditor.putString("notificationMessage", notificationMessage);
    }

    public void setPlaylistActive(boolean playlistActive) {
        prefsEditor.putBoolean("playlistActive", playlistActive);
    }

    public void setPopcornLastItem(int popcornLastItem) {
        prefsEditor.putInt("popcornLastItem", popcornLastItem);
    }

    public void setPopcornLastRow(int popcornLastRow) {
        prefsEditor.putInt("popcornLastRow", popcornLastRow);
    }

    /**
     * Overwrites the whole stored playlist string at once; there is no partial update.
     */
    public void setStoredPlaylist(String storedPlaylist) {
        prefsEditor.putString("storedPlaylist", storedPlaylist);
    }

    public void setStripeCustomerId(String stripeCustomerId) {
        prefsEditor.putString("stripeCustomerId", stripeCustomerId);
    }

    public void setStripePublishKey(String stripePublishKey) {
        prefsEditor.putString("stripePublishKey", stripePublishKey);
    }

    public void setStripeSubscriptionId(String stripeSubscriptionId) {
        prefsEditor.putString("stripeSubscriptionId", stripeSubscriptionId);
    }

    public void setSubscriptionName(String subscriptionName) {
        prefsEditor.putString("subscriptionName", subscriptionName);
    }

    public void setSubscriptionStart(String subscriptionStart) {
        prefsEditor.putString("subscriptionStart", subscriptionStart);
    }

    public void setSubscriptionStop(String subscriptionStop) {
        prefsEditor.putString("subscriptionStop", subscriptionStop);
    }

    /**
     * The tests expect wifiMac and ethernetMac to hold the same id after start.
     */
    public void setWifiMac(String wifiMac) {
        prefsEditor.putString("wifiMac", wifiMac);
    }

    /**
     * The tests show the start flow storing the playlist's credentials here when it opens home.
     */
    public void setXpassword(String xpassword) {
        prefsEditor.putString("xpassword", xpassword);
    }

    public void setXstreamAccount(boolean xstreamAccount) {
        prefsEditor.putBoolean("xstreamAccount", xstreamAccount);
    }

    public void setXusername(String xusername) {
        prefsEditor.putString("xusername", xusername);
    }
}

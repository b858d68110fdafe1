package com.quadetra.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {

    /**
     * The MAC address of wlan0 as "AA:BB:CC:DD:EE:FF", or "00:00:00:00:00:00" when it can't be read.
     */
    public static String getWifiMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null) break;
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    mac.append(String.format("%02X:", b));
                }
                if (mac.length() > 0) {
                    return mac.substring(0, mac.length() - 1);
                }
            }
        } catch (Exception ignored) {
        }
        return "00:00:00:00:00:00";
    }

    public static DisplayMetrics getDisplay(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * A guide time "yyyy-MM-dd HH:mm:ss" in the server's time zone, as "HH:mm" in the device's.
     */
    public static String convertToCurrentTimeZone(String date, String serverTimeZone) throws ParseException {
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        serverFormat.setTimeZone(TimeZone.getTimeZone(serverTimeZone));
        SimpleDateFormat localFormat = new SimpleDateFormat("HH:mm", Locale.US);
        localFormat.setTimeZone(TimeZone.getDefault());
        return localFormat.format(serverFormat.parse(date));
    }

    /**
     * The play time the player stored for that movie id, 0 when none.
     */
    public static long getMoviePlayTime(String id, Context context) {
        return context.getSharedPreferences("MoviePlayTime", Context.MODE_PRIVATE).getLong(id, 0);
    }

    private static Typeface agencyBold, amazonLight;

    /** The title font (assets/fonts/agency_bold.ttf). */
    public static Typeface setTypeAgencyBold(Context context) {
        if (agencyBold == null) agencyBold = Typeface.createFromAsset(context.getAssets(), "fonts/agency_bold.ttf");
        return agencyBold;
    }

    /** The buttons' font (assets/fonts/amazon_light.ttf). */
    public static Typeface setTypeFaceAmazonLight(Context context) {
        if (amazonLight == null) amazonLight = Typeface.createFromAsset(context.getAssets(), "fonts/amazon_light.ttf");
        return amazonLight;
    }

    /** A duration in seconds as whole minutes, "45min". */
    public static String timeConversionMinutes(int seconds) {
        return String.format(Locale.US, "%02dmin", seconds / 60);
    }
}

/*
 * Wraps a Context to keep the Chinese script mode in the "LearnChineseDatabase" preferences, map
 * it to a Locale, show toasts and check network connectivity.
 */
package com.elviren.learnchinese;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

class ZipBaseClass {

    private final Context context;
    /**
     * Key of the script-mode int; getLocale and getMode both read it with a default of 0.
     */
    public static final String DATABASE_LOCALE_MODE = "Locale_Mode";

    ZipBaseClass(Context mContext) {
        this.context = mContext;
    }

    Locale getLocale() {
        SharedPreferences prefs = context.getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
        int mode = prefs.getInt(DATABASE_LOCALE_MODE, 0);
        ArrayList<Locale> arrayLocale = new ArrayList<>();
        arrayLocale.add(Locale.CHINESE);
        arrayLocale.add(Locale.SIMPLIFIED_CHINESE);
        arrayLocale.add(Locale.TRADITIONAL_CHINESE);
        // Mode 0 gives CHINESE, 1 gives SIMPLIFIED_CHINESE and 2 gives TRADITIONAL_CHINESE; a
        // stored mode outside 0 to 2 makes this get throw.
        Locale locale = arrayLocale.get(mode);
        return locale;
    }

    void setLocale(int mode) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE).edit();
        prefs.putInt(DATABASE_LOCALE_MODE, mode);
        // apply writes to disk in the background, while later reads see the new value at once.
        prefs.apply();
    }

    int getMode() {
        SharedPreferences prefs = context.getSharedPreferences("LearnChineseDatabase", Context.MODE_PRIVATE);
        int mode = prefs.getInt(DATABASE_LOCALE_MODE, 0);
        return mode;
    }

    void shortMessage(String TheMessage) {
        //*** Show Toast ***
        Toast.makeText(context, TheMessage, Toast.LENGTH_SHORT).show();
    }

    void longMessage(String TheMessage) {
        //*** Show Toast ***
        Toast.makeText(context, TheMessage, Toast.LENGTH_LONG).show();
    }

    boolean isConnected() {
        boolean connected = false;
        //Verifies network connection
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkinfo = connMgr.getActiveNetworkInfo();
            // True only when an active network exists and reports itself connected.
            if (networkinfo != null && networkinfo.isConnected()) connected = true;
        }
        return connected;
    }
}

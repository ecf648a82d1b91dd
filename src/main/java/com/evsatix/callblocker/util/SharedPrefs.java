/*
 * Wraps the private SharedPreferences file "service", which holds the blocking, DND and recording
 * switches plus the DND start time and minute limit. Each setter writes synchronously with commit,
 * so a separately created SharedPrefs, such as the one in isDndExpired, sees the value as soon as
 * the setter returns.
 */
package com.evsatix.callblocker.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    private SharedPreferences prefs;
    /**
     * Replaced by a fresh editor in every setter; no edits are carried between calls.
     */
    private SharedPreferences.Editor editor;

    public SharedPrefs(Context context) {
        prefs = context.getSharedPreferences("service", Context.MODE_PRIVATE);
    }

    public void turnBlockingServiceOn(boolean status) {
        editor = prefs.edit();
        editor.putBoolean("start_stop", status);
        editor.commit();
    }

    public boolean isBlockingOn() {
        return prefs.getBoolean("start_stop", false);
    }

    public void turnDndOn(boolean status) {
        editor = prefs.edit();
        editor.putBoolean("status_on_of", status);
        editor.commit();
    }

    public boolean isDndOn() {
        return prefs.getBoolean("status_on_of", false);
    }

    /**
     * Stored in minutes under "time"; isDndExpired multiplies it by 60000.
     */
    public void setDndTimeLimit(int minutes) {
        editor = prefs.edit();
        editor.putInt("time", minutes);
        editor.commit();
    }

    // Set timestamp while DND is on
    public void setDNDTimeStamp(long ts) {
        editor = prefs.edit();
        editor.putLong("_dnd_timestamp", ts);
        editor.commit();
    }

    public long getDNDTimeStamp() {
        // Defaults to 1 when never set, which places an unset DND start near the epoch.
        return prefs.getLong("_dnd_timestamp", 1);
    }

    public int getDndTimeLimit() {
        // Defaults to -1 when never set; combined with the default timestamp, DND then reads as
        // expired.
        return prefs.getInt("time", -1);
    }

    public boolean isRecordingOn() {
        return prefs.getBoolean("_recording_on_off", false);
    }

    public void turnRecordingOn(boolean status) {
        editor = prefs.edit();
        editor.putBoolean("_recording_on_off", status);
        editor.commit();
    }
}

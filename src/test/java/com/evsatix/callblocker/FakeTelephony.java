/*
 * Replaces TelephonyManager's getITelephony with an object that counts endCall, so tests can see
 * how many calls the app ended. start resets the counter and the listener guard, then launches
 * MainActivity. ring drives the listener that launch registered, so start must come before ring.
 */
package com.evsatix.callblocker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.evsatix.callblocker.activity.MainActivity;
import com.evsatix.callblocker.util.MyPhoneStateListener;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Stands in for the platform's telephony service, whose endCall the listener reaches. */
public class FakeTelephony extends ITelephony.Default {

    /**
     * Static because the shadow returns a new instance on every lookup, so no single object could
     * hold the count.
     */
    public static int endCalls;

    public void endCall() {
        endCalls++;
    }

    @Implements(TelephonyManager.class)
    public static class Shadow extends ShadowTelephonyManager {
        @Implementation
        protected static ITelephony getITelephony() {
            return new FakeTelephony();
        }
    }

    /** Starts the app as a device does, with a new call listener for this test's application. */
    static MainActivity start() {
        endCalls = 0;
        // Zeroing the guard makes MainActivity construct and register a new listener for this
        // test's application.
        MyPhoneStateListener.instance = 0;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Delivers a ringing call to the registered listener, then the idle state that follows it. */
    static void ring(String number) {
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // The shadow passes the ringing state and number to registered listeners; the idle state
        // is then delivered by hand to the last one.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        shadowOf(tm).getListener().onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, number);
        // Runs main-looper tasks due within three seconds, so work the listener delays also
        // finishes before the test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}

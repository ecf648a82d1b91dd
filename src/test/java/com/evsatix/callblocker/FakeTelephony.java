package com.evsatix.callblocker;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Stands in for the platform's telephony service, whose endCall the listener reaches. */
public class FakeTelephony extends ITelephony.Default {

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
}

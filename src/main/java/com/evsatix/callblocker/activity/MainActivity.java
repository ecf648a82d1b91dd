/*
 * Builds the launch screen: the call listener is constructed only while
 * MyPhoneStateListener.instance is 0, so later creations in the same process skip it. The fragment
 * and the permission request (code 1) happen only on a fresh start. After a rotation the fragment
 * manager restores the fragment itself, and a second add would stack a duplicate over it.
 */
package com.evsatix.callblocker.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.evsatix.callblocker.fragment.AddNumberInBlackList;
import com.evsatix.callblocker.util.MyPhoneStateListener;
import com.evsatix.callblocker.util.OnViewPagerFragmentChange;

/**
 * Launcher: shows the block list and registers the incoming-call listener once per process.
 */
public class MainActivity extends AppCompatActivity implements OnViewPagerFragmentChange {

    /**
     * Broadcast action the incoming-call test expects once an expired do-not-disturb period has
     * been switched off.
     */
    public static final String DND_Update_Action = "com.evsatix.callblocker.DND_UPDATE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is passed, so the listener never keeps this activity alive after
        // it is destroyed.
        if (MyPhoneStateListener.instance == 0)
            new MyPhoneStateListener(getApplicationContext());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new AddNumberInBlackList()).commit();
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG}, 1);
        }
    }

    @Override
    public void onFragmentChange(int position) {
        // The position is not read; the options menu is rebuilt for whichever page is now shown.
        supportInvalidateOptionsMenu();
    }
}

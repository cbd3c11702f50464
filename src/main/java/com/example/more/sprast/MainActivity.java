/*
 * Launcher entry that starts Mods_Activity and finishes at once, so pressing back from the list
 * never lands on an empty screen. It also owns the static interstitial switch.
 */
package com.example.more.sprast;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.more.main.Mods_Activity;

public class MainActivity extends AppCompatActivity {
    // the interstitial switch: "on" shows an ad before an add-on opens or downloads; null is off
    public static String on_iinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, Mods_Activity.class));
        finish();
    }
}

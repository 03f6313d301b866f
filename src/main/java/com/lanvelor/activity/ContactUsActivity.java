/*
 * Fills the contact screen's MAC and version lines, each as a string resource label, a space, then
 * the value from AppUtil.
 */
package com.lanvelor.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.util.AppUtil;

/**
 * Contact page for support: the contact text from resources, then the device's MAC and the app
 * version, one line each.
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can find the two text views.
        setContentView(R.layout.activity_contact_us);
        TextView macText = findViewById(R.id.contact_mac);
        TextView versionText = findViewById(R.id.contact_version);
        macText.setText(getString(R.string.contact_mac_label) + " " + AppUtil.getMac());
        versionText.setText(getString(R.string.version_label) + " " + AppUtil.getVersionName(this));
    }
}

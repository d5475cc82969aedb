// Stand-in for the Acp permission library (com.mylhyl.acp): the invisible screen that asks the platform.
package com.mylhyl.acp;

import android.app.Activity;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

public class AcpActivity extends Activity {
    static final String PERMISSIONS = "acp_permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Acp.getInstance(this).onResult(permissions, grantResults);
        finish();
    }
}

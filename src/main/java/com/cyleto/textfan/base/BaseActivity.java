/*
 * Base activity for the app's screens: onCreate hides the title, applies the status-bar style with
 * dark set to false, and asks for coarse location permission.
 */
package com.cyleto.textfan.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.cyleto.textfan.system.StatusBarUtil;

public class BaseActivity extends AppCompatActivity {

    public void requestLocationPermission() {
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED){
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                    // The result comes back to onRequestPermissionsResult with request code 1;
                    // below API 23 permissions are granted at install, so nothing is asked.
                    ActivityCompat.requestPermissions(this, permissions, 1);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content is set, so subclasses must call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtil.setStatusBarMode(this, false);
        requestLocationPermission();
    }
}

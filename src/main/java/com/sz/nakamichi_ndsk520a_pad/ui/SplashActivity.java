/*
 * Start screen that shows the screen size and density and offers two model buttons. A tap saves
 * that button's text as the "model" value, then requests the runtime permissions needed before
 * MainActivity opens. The permission set depends on the Android version: Android 12 and later adds
 * Bluetooth scan, advertise and connect. The isClick flag blocks a second request while one is
 * pending. It is cleared when the request ends, except on the pre-12 full-grant path, which closes
 * this screen instead.
 */
package com.sz.nakamichi_ndsk520a_pad.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.sz.nakamichi_ndsk520a_pad.R;
import com.sz.ndspaef.base.BaseActivity;
import com.sz.ndspaef.uitls.LLog;

import java.util.List;

import me.jessyan.autosize.utils.ScreenUtils;

public class SplashActivity extends BaseActivity {

    @BindView(R.id.btn_1)
    public Button mBtn1;
    @BindView(R.id.btn_2)
    public Button mBtn2;

    @Override
    protected int[] getLayoutResource() {
        return new int[]{R.layout.activity_splash};
    }

    @Override
    protected void initBaseView(Bundle savedInstanceState) {

        TextView tv_dpi = findViewById(R.id.tv_dpi);
        int[] size = ScreenUtils.getScreenSize(this);
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        // Shows width, height and densityDpi, each after a colon, for example ":1200:1920:240".
        tv_dpi.setText( ":" + size[0] +":" + size[1]+":" + densityDpi );

    }


    /**
     * Set by the first accepted tap and reset in the permission callbacks, so repeated taps don't
     * start overlapping permission requests.
     */
    private boolean isClick;
    @OnClick({R.id.btn_1,R.id.btn_2})
    public void onBindClick(View view){
        switch (view.getId()){
            case R.id.btn_1:
                // btn_1 saves its model before the isClick check, so a tap during a pending
                // request still overwrites the saved value; btn_2 checks first and saves only when
                // it proceeds.
                String model = mBtn1.getText().toString().trim();
                mDataManager.saveStringData("model",model);
                if (isClick)return;
                isClick = true;

                go2Main();
                break;
            case  R.id.btn_2:
                if (isClick)return;
                isClick = true;

                model = mBtn2.getText().toString().trim();
                mDataManager.saveStringData("model",model);

                go2Main();
                break;
        }

    }

    private void go2Main() {
        LLog.e("go2Main");
        // VERSION_CODES.S is Android 12, where Bluetooth scanning, advertising and connecting need
        // their own runtime permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            XXPermissions.with(this)
                        .permission(Permission.BLUETOOTH_SCAN, Permission.BLUETOOTH_ADVERTISE,Permission.BLUETOOTH_CONNECT,Permission.WRITE_EXTERNAL_STORAGE,Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // all is false when only part of the list was granted. The user stays
                            // here with a toast, and isClick is cleared so another tap can ask
                            // again.
                            if (all) {
                                isClick = false;
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            } else {
                                isClick = false;
                                showToast(R.string.permission_denied);

                            }
                        }
                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // never means at least one permission was permanently denied, so the
                            // system dialog can't ask again; the app's permission settings screen
                            // is opened instead.
                            if (never) {
                                Toast.makeText(SplashActivity.this, getResources().getString(R.string.deny_permission), Toast.LENGTH_SHORT).show();
                                isClick = false;
                                XXPermissions.startPermissionActivity(SplashActivity.this, permissions);
                            } else {
                                isClick = false;
                                showToast(R.string.permission_get_fail);
                            }
                        }
                    });
        }else{
            XXPermissions.with(this)
                    .permission(Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION, Permission.WRITE_EXTERNAL_STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                // MainActivity starts first, and this screen finishes 300 ms later
                                // on the main looper; isClick stays set because the screen is
                                // closing.
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 300);


                            } else {
                                isClick = false;
                                showToast(R.string.permission_denied);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                isClick = false;
                                Toast.makeText(SplashActivity.this, getResources().getString(R.string.deny_permission), Toast.LENGTH_SHORT).show();
                                XXPermissions.startPermissionActivity(SplashActivity.this, permissions);
                            } else {
                                isClick = false;
                                showToast(R.string.permission_get_fail);
                            }
                        }
                    });

        }
    }
}

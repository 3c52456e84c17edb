/*
 * Shows a full-screen splash ad at launch and then opens MainActivity. On API 23 and above it
 * first asks for any of four runtime permissions not yet granted. Only a READ_PHONE_STATE denial
 * holds up the launch, by re-requesting it or offering a settings dialog. Once permissions are
 * settled, the ad SDK is started with the config's app key and a 10-second exit timer is armed; a
 * successful start creates the splash ad in the container. The ad listener callbacks cancel that
 * timer when the ad appears, leave for MainActivity on click or dismissal, and retry failed loads.
 * All retries and the exit go through one main-looper handler.
 */
package com.ck.commlib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.valretix.IValretixAdsListener;
import com.valretix.ValreTixAdSDK;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixSplashAd;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity implements IValretixAdsListener , ValretixConfig.CheckListener{
    private static final String TAG = "SplashActivity";
    private ViewGroup mContainer;
    private ImageView imageView;


    /**
     * Handler message codes: one rebuilds the splash ad, the other leaves for MainActivity.
     */
    private static final int MSG_INIT_SPLASH_AD = 123;
    private static final int MSG_EXIT = 124;
    private static final int PERMISSIONS_REQUEST_CODE = 1001;
    private static final int SETTING_ACTIVITY_REQUEST_CODE = 1002;
    /**
     * Milliseconds before MSG_EXIT fires if no ad has been presented.
     */
    private static final long SPLASH_AD_TIMEOUT_TS = 10000;
    static boolean splashAdShown = false;
    private static boolean DEBUG = false;

    /**
     * Static, so the count is shared by every instance in the process; unlike splashAdShown,
     * onCreate does not reset it.
     */
    static int splashAdErrorCount = 0;
    private ValretixSplashAd mValretixSplashAd;

    /**
     * Bound to the main looper, so retries and the exit run on the UI thread and can be cancelled
     * with removeMessages.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_SPLASH_AD:
                    initValretixSplashAd();
                    break;

                case MSG_EXIT:
                    enterMainAndExit();
                    break;
            }
        }
    };
    private List<String> mNeedRequestPMSList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        splashAdShown = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        mContainer = findViewById(R.id.container);
        imageView = findViewById(R.id.splash_holder);
        destroyed = false;


        // The config check runs alongside the permission flow; its result is only logged in
        // onCheckFinished and gates nothing here.
        ValretixConfig valretixConfig = ValretixConfig.getInstance(SplashActivity.this);
        valretixConfig.checkConfig(SplashActivity.this ,SplashActivity.this);


        // Runtime permissions exist only above API 22; older devices already hold them from
        // install, so the SDK starts at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            checkAndRequestPermissions();
        } else {
            initValretixSdk("test");
        }
    }

    @Override
    public void onCheckFinished(boolean success) {
        Log.d(TAG, "onCheckFinished: " + success);
    }

    private void checkAndRequestPermissions() {
        if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.ACCESS_WIFI_STATE);
        }

        if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Nothing missing means the SDK can start straight away.
        if (mNeedRequestPMSList.size() == 0) {
            initValretixSdk("test");
        } else {
            // Rationale is true only when READ_PHONE_STATE was denied before without "don't ask
            // again", so the dialog comes up instead of the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                showNeedPhoneStateDialog();
            } else {
                String[] temp = new String[mNeedRequestPMSList.size()];
                mNeedRequestPMSList.toArray(temp);
                ActivityCompat.requestPermissions(SplashActivity.this, temp, PERMISSIONS_REQUEST_CODE);
            }
        }
    }

    private void initValretixSdk(String appName) {
        Log.d(TAG, "initValretixSdk: " + appName);

        // Clearing first keeps a single exit timer when this runs again, for example after a
        // settings round trip.
        handler.removeMessages(MSG_EXIT);
        handler.sendEmptyMessageDelayed(MSG_EXIT, SPLASH_AD_TIMEOUT_TS);

        final ValretixConfig valretixConfig = ValretixConfig.getInstance(SplashActivity.this);
        ValreTixAdSDK.init(this, valretixConfig.appKey(), new ValreTixAdSDK.InitCallback() {
            @Override
            public void onSuccess() {
                valretixConfig.setInitialized(true);
                if (DEBUG) {
                    Toast.makeText(SplashActivity.this, "SDK初始化成功!", Toast.LENGTH_LONG).show();
                }
                Log.v(TAG, "init valretix sdk ok");

                // The callback can arrive after onDestroy; creating the ad then would attach it to
                // a dead activity's container.
                if (!destroyed) {
                    initValretixSplashAd();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (DEBUG) {
                    Toast.makeText(SplashActivity.this, "SDK初始化失败!", Toast.LENGTH_LONG).show();
                }
                Log.v(TAG, "init valretix sdk failed");
            }
        });
    }

    /**
     * Each call replaces the previous ad object. The SDK reports back through this activity's
     * listener methods.
     */
    private void initValretixSplashAd() {
        ValretixConfig valretixConfig = ValretixConfig.getInstance(SplashActivity.this);
        mValretixSplashAd = new ValretixSplashAd(this, mContainer, valretixConfig.getSplashAdId(), this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only READ_PHONE_STATE is required. Any other denied permission falls through to starting
        // the SDK.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                String perm = permissions[i];
                if (Manifest.permission.READ_PHONE_STATE.equals(perm) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, a false rationale means "don't ask again" was chosen, so
                    // only settings can grant it; otherwise the prompt is shown again for that
                    // permission alone.
                    boolean hasAlwaysDeniedPermission = !ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, Manifest.permission.READ_PHONE_STATE);
                    if (hasAlwaysDeniedPermission) {
                        showNeedPhoneStateDialog();
                    } else {
                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},
                                PERMISSIONS_REQUEST_CODE);
                    }
                    return;
                }
            }
            initValretixSdk("test");
        }
    }

    private void showNeedPhoneStateDialog() {
        new AlertDialog.Builder(SplashActivity.this).setCancelable(false).setTitle("本游戏需要部分权限来保障游戏可以正常运行")
                .setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the dialog finishes the splash without ever reaching
                        // MainActivity.
                        PermissionUtil.gotoPermission(SplashActivity.this);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /**
     * Can run more than once, e.g. on click and then on dismissal, each time starting
     * MainActivity.
     */
    private void enterMainAndExit() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // Zero resources turn off the transition animation between the two activities.
        overridePendingTransition(0, 0);

        // The finish is delayed 500 ms and posted as a Runnable, which the removeMessages calls in
        // onDestroy do not cancel.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }

        }, 500);
    }

    /**
     * Empty body ignores the back key, so the splash can only end through the ad flow or the
     * cancel button.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Set false in onCreate and true in onDestroy; it stops the SDK success callback from building
     * an ad afterwards.
     */
    private boolean destroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending exit or retry messages would otherwise open MainActivity or rebuild the ad after
        // this activity is gone.
        handler.removeMessages(MSG_EXIT);
        handler.removeMessages(MSG_INIT_SPLASH_AD);
        destroyed = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from settings, a still-missing READ_PHONE_STATE is requested again, which
        // loops back into onRequestPermissionsResult.
        if (requestCode == SETTING_ACTIVITY_REQUEST_CODE) {
            if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_CODE);
            } else {
                initValretixSdk("test");
            }
        }

    }


    @Override
    public void onAdsReady(String adsId) {
        Log.d(TAG, "onAdsReady: " + adsId);
    }

    @Override
    public void onAdsPresent(String adsId) {
        Log.d(TAG, "onAdsPresent: " + adsId);
        // Hides the placeholder image so the ad is visible, and cancels the timeout so it is not
        // cut short.
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        handler.removeMessages(MSG_EXIT);
        splashAdShown = true;
    }

    @Override
    public void onAdsClick(String adsId) {
        Log.d(TAG, "onAdsClick: " + adsId);
        enterMainAndExit();
    }

    @Override
    public void onAdsDismissed(String adsId, ValreTixAdSDK.FinishState finishState) {
        Log.d(TAG, "onAdsDismissed: " + adsId + " " + finishState);
        enterMainAndExit();
    }

    @Override
    public void onAdsFailure(String adsId, ValretixAdsError valretixAdsError, String s) {
        Log.d(TAG, "onAdsFailure: " + adsId + " " + valretixAdsError + " " + s);
        // Starting from 0, the first failure sets the count to 1 and the second to 2, each
        // retrying after one second; the third failure sees 2 and exits at once.
        if (splashAdErrorCount == 2) {
            handler.removeMessages(MSG_EXIT);
            handler.sendEmptyMessage(MSG_EXIT);
        } else {
            splashAdErrorCount++;
            handler.sendEmptyMessageDelayed(MSG_INIT_SPLASH_AD, 1000);
        }
    }

}

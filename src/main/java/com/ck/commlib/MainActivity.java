/*
 * Unity activity that connects the game to the ad SDK: the @Keep methods are entry points that
 * report readiness and start reward video, interstitial and banner ads, and each outcome goes back
 * to Unity as a JSON string through notifyUnity. Ad ids are read from the ValretixConfig singleton
 * on every call. The reward video and interstitial objects are built in onCreate and reused. A
 * banner object is created for each show request and dropped on close, load failure or hide.
 * Reward results carry the flag stored in rewardVideoAdFlag, and banner display results are sent
 * once per show through duplicateDisplayFlag.
 */
package com.ck.commlib;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ck.commlib.util.UIUtils;
import com.valretix.ValreTixAdSDK;
import com.valretix.ValretixBannerAd;
import com.valretix.ValretixInterstitialAd;
import com.valretix.ValretixVideoAd;
import com.valretix.ads.api.AdSlot;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    private static final String TAG = Constants.TAG + MainActivity.class.getSimpleName();


    /**
     * Built once in onCreate with a single listener that later shows reuse, so that listener takes
     * the flag from rewardVideoAdFlag rather than from a parameter.
     */
    private ValretixVideoAd mValretixVideoAd;

    private ValretixInterstitialAd mValretixInterstitialAd;
    /**
     * Non-null from creation until close, load failure or a hide request; isBannerAdShow and
     * showBannerAd both test it, so it also counts as showing while the banner is still loading.
     */
    private ValretixBannerAd mValretixBannerAd;

    private FrameLayout mBannerContainer;

    /**
     * Holds the flag from the latest showRewardVideo call; a second call before the first ad
     * finishes makes both results carry the newer flag.
     */
    private String rewardVideoAdFlag;

    /**
     * Reset by each showBannerInternal so only the first display callback of that banner sends a
     * bannerResult to Unity.
     */
    private boolean duplicateDisplayFlag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because initBannerContainer adds a view to mUnityPlayer; both
        // ad objects must exist before the readiness and show entry points are used.
        initValretixRewordVideo();
        initValretixInterstitialAd();
        initBannerContainer();
    }

    private void initBannerContainer() {
        FrameLayout fl = new FrameLayout(this);
        // Bottom gravity pins the banner to the lower edge of the Unity view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        // The empty container sits over the game view; banners are later rendered into it by
        // showAd.
        mUnityPlayer.addView(fl,lp);
        mBannerContainer = fl;
    }

    private void showToast(final String msg){
      runOnUiThread(new Runnable() {
          @Override
          public void run() {
              Toast.makeText(MainActivity.this,msg,Toast.LENGTH_LONG).show();
          }
      });
    }

    private void initValretixRewordVideo(){
        mValretixVideoAd = new ValretixVideoAd(this, new ValretixVideoAd.AdListener() {
            @Override
            public void onAdLoaded() {
                Log.v(TAG,"rewardAd onAdLoaded");
            }

            @Override
            public void onAdLoadFailed(int errorCode, String msg) {
                Log.v(TAG,"rewardAd onAdLoadFailed errorCode = "+errorCode +" msg = "+msg);
                // 0 means success in the JSON sent to Unity, so a failure reported with code 0 is
                // remapped to 9999 to stay a failure.
                if (errorCode == 0) errorCode = 9999;
                String msgStr = genRewardVideoJsonStr(rewardVideoAdFlag,errorCode, false);
                notifyUnity(msgStr);
                Log.v(TAG, msgStr);
            }

            @Override
            public void onAdDisplayed(String blockId) {
                Log.v(TAG,"rewardAd onAdDisplayed blockId = "+blockId);
            }

            @Override
            public void onAdClicked(String blockId) {
                Log.v(TAG,"rewardAd onAdClicked blockId = "+blockId);
            }

            @Override
            public void onAdDismissed(String blockId, boolean awardFlag) {
                Log.v(TAG,"rewardAd onAdDismissed blockId = "+blockId+",reward = "+awardFlag);
                // Dismissal is reported as error 0, with isReward copied from awardFlag.
                String msgStr = genRewardVideoJsonStr(rewardVideoAdFlag,0, awardFlag);
                notifyUnity(msgStr);
                Log.v(TAG, msgStr);
            }

            @Override
            public void onAdError(String blockId, int errorCode, String msg) {
                Log.v(TAG,"rewardAd onAdError");
            }
        });
    }

    private void initValretixInterstitialAd() {
        Log.d(TAG,"initValretixInterstitialAd");
        ValreTixAdSDK.check(this);
        mValretixInterstitialAd = new ValretixInterstitialAd(this);
    }

    @Keep
    public int isInterstitialAdReady() {
        Log.d(TAG,"isInterstitialAdReady");
        ValretixConfig valretixConfig = ValretixConfig.getInstance(this);
        // Returns 0 when the interstitial object is missing.
        if (mValretixInterstitialAd == null) {
            Log.w(TAG,"isInterstitialAdReady null");
        } else {
            return mValretixInterstitialAd.isReady(valretixConfig.getInterstitialAdId()) ? 1:0;
        }
        return 0;
    }

    @Keep
    public void showInterstitialAd(final String showFlag) {
        Log.v(TAG, "showInterstitialAd. showFlag=" + showFlag);
        ValretixConfig valretixConfig = ValretixConfig.getInstance(this);
        // Each call captures its own showFlag in a new listener, unlike the reward video;
        // dismissal reports error 0 and an error reports its code.
        mValretixInterstitialAd.show(this, valretixConfig.getInterstitialAdId(), new ValretixInterstitialAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                Log.d(TAG, "onAdClicked: ");
            }

            @Override
            public void onAdDisplayed() {
                Log.d(TAG, "onAdClicked: ");
            }

            @Override
            public void onAdDismissed() {
                Log.d(TAG, "onAdClicked: ");
                String msgStr = genInterstitialJsonStr(0, showFlag);
                notifyUnity(msgStr);
                Log.v(TAG, msgStr);
            }

            @Override
            public void onAdError(int errorCode, String s) {
                Log.e(TAG, "onAdError: " + errorCode + " " + s);
                // Same remap as the reward listener: code 0 becomes 9999.
                if (errorCode == 0) errorCode = 9999;
                String msgStr = genInterstitialJsonStr(errorCode, showFlag);
                notifyUnity(msgStr);
            }
        });
    }

    @Keep
    public int isRewardVideoReady() {
        Log.v(TAG,"isRewardVideoReady()");
        ValretixConfig valretixConfig = ValretixConfig.getInstance(this);
        // No null check here; this relies on onCreate having built mValretixVideoAd.
        return mValretixVideoAd.isReady(valretixConfig.getRewardAdId()) ? 1 : 0;
    }
    @Keep
    public void showRewardVideo(final String showFlag) {
        // Stored before show so the listener set in initValretixRewordVideo reports this flag.
        rewardVideoAdFlag = showFlag;
        Log.v(TAG,"showRewardVideo(). showFlag=" + showFlag);
        ValretixConfig valretixConfig = ValretixConfig.getInstance(this);
        // The result arrives later through the listener set in initValretixRewordVideo, not from
        // this call.
        mValretixVideoAd.show(this, valretixConfig.getRewardAdId());
    }

    private void loadAndShowBanner(final String showFlag,boolean showClose) {
        // Default banner height is 40 dp.
        loadAndShowBanner(showFlag,showClose,40);
    }

    private void loadAndShowBanner(final String showFlag,boolean showClose,int heightDp) {
        ValretixConfig valretixConfig = ValretixConfig.getInstance(this);
        // Width is the full screen width converted from pixels to dp by UIUtils, height is the
        // caller's dp value, and the close button appears only when showClose is true.
        AdSlot adSlot = new AdSlot.Builder()
                .setBlockId(valretixConfig.getBannerAdId())
                .setExpressViewAcceptedSize(UIUtils.px2dp(this,UIUtils.getScreenWidth(this)), heightDp)
                .setShowCloseButton(showClose)
                .build();
        // Assigned before loading, so from here isBannerAdShow returns 1 and further show requests
        // are ignored until the load fails or the banner is closed.
        mValretixBannerAd = ValretixBannerAd.create(this, adSlot);
        mValretixBannerAd.loadAd(new ValretixBannerAd.AdLoadListener() {
            @Override
            public void onAdLoaded(String blockId) {
                Log.v(TAG,"onAdLoaded "+blockId);
                // Showing is chained to load success; there is no separate show step.
                showBannerInternal(showFlag);
            }

            @Override
            public void onAdLoadFailed(String blockId, int errorCode, String errorMsg) {
                Log.v(TAG,"onAdLoadFailed "+blockId + " "+errorCode + " "+ errorMsg);
                // Clearing the field lets the next showBannerAd(1, ...) start a fresh load.
                mValretixBannerAd = null;
            }
        });
    }

    private void showBannerInternal(final String showFlag) {
        // The field can be cleared by a hide request between load and this call, in which case
        // nothing is shown.
        if (mValretixBannerAd == null) {
            Log.d(TAG,"showBannerInternal: null");
            return;
        }
        duplicateDisplayFlag = false;
        mValretixBannerAd.showAd(mBannerContainer, new ValretixBannerAd.AdInteractionListener() {
            @Override
            public void onAdClicked(String blockId) {
                Log.v(TAG,"onAdClicked");
            }

            // Example: two onAdDisplay calls for one banner send a single bannerResult with error
            // 0.
            private void callbackDisplay() {
                if (!duplicateDisplayFlag) {
                    duplicateDisplayFlag = true;
                    String msgStr = genBannerJsonStr(showFlag,0);
                    Log.d(TAG,"callbackDisplay "+showFlag);
                    notifyUnity(msgStr);
                }
            }

            @Override
            public void onAdDisplay(String blockId) {
                Log.v(TAG,"onAdDisplay "+blockId);
                callbackDisplay();
            }

            @Override
            public void onAdClose(String blockId) {
                Log.v(TAG,"onAdClose "+blockId+" "+Thread.currentThread().getName());

                try {
                    // Clearing the field lets isBannerAdShow return 0 and the next show request
                    // load a new banner; if destroy throws, the field keeps its old value.
                    mValretixBannerAd.destroy();
                    mValretixBannerAd = null;
                } catch (Exception e) {
                  e.printStackTrace();
                }
            }

            @Override
            public void onAdError(String blockId, int errorCode, String message) {
                Log.d(TAG, "onAdError: " + blockId + " " + errorCode + " " + message);
                // Same remap: code 0 becomes 9999 so Unity sees a failure.
                if (errorCode == 0) errorCode = 9999;
                String msgStr = genBannerJsonStr(showFlag,errorCode);
                notifyUnity(msgStr);
            }
        });
    }

    /*
        banner会在每次显示之前即时加载
     */
    @Keep
    public int isBannerReady() {
        // Always 1, so the guard in showBannerAd never returns 0.
        return 1;
    }

    @Keep
    public int isBannerAdShow() {
        Log.d(TAG, "isBannerAdShow " + mValretixBannerAd);
       return mValretixBannerAd == null ? 0 : 1;
    }

    @Keep
    public int showBannerAd(int show, String showFlag) {
        // Defaults to the close button on (1), then to a 40 dp height through the next overload.
        return showBannerAd(show,showFlag,1);
    }

    @Keep
    public int showBannerAd(int show, String showFlag, int showClose) {
        return showBannerAd(show,showFlag,showClose,40);
    }

    @Keep
    public int showBannerAd(int show, final String showFlag, final int showClose, final int heightDp) {
        Log.d(TAG, "showBanner: " + show + " " + showFlag);
        // Because isBannerReady always returns 1, this method returns 1 on every path.
        if (isBannerReady() != 1 ) {
            return 0;
        } else {
            // Any value other than 1 hides, e.g. show=0 or show=2 destroys the current banner.
            if (show==1) {
                // A load starts only if no banner object exists, so repeated show calls while one
                // is loading or visible do nothing; a nonzero showClose enables the close button.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mValretixBannerAd == null) {
                            loadAndShowBanner(showFlag, showClose != 0,heightDp);
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Destroy and clear run on the UI thread; exceptions are printed and
                        // otherwise ignored.
                        try {
                            if (mValretixBannerAd != null) {
                                mValretixBannerAd.destroy();
                                mValretixBannerAd = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
         }
       return 1;
    }

    @Keep
    public String getGameConfig() {
        // Returns the raw config JSON last saved by writeToFile, or "" when none exists or the
        // file lock is not obtained in time.
        return ValretixConfig.getInstance(this).loadFromFile(this);
    }

    @Keep
    public String getChannelString() {
        String r;
        try {
            // Reads at most 128 bytes in one read from the ck_channel asset; a missing asset, or
            // an empty one (read returns -1 and the String constructor throws), yields "".
            InputStream is = getAssets().open("ck_channel");
            byte[] buffer = new byte[128];
            int rd = is.read(buffer);
            is.close();
            r = new String(buffer,0,rd);
        } catch (Exception e) {
            Log.w(TAG,"getChannelString: "+e.getMessage());
            r = "";
        }
        return r;
    }

    @Keep
    public int splashAdSuccess() {
        return SplashActivity.splashAdShown ? 1 : 0;
    }

    private void callUnityFunc(String gameObjName,String funcName,String paramsStr) {
        // UnitySendMessage passes the string to method funcName on the GameObject named
        // gameObjName.
        UnityPlayer.UnitySendMessage(gameObjName,funcName,paramsStr);
    }

    private void notifyUnity(String paramsStr) {
        // All ad results go to onNativeMsg on NativeCallReceiver; the msgType field is what tells
        // them apart.
        callUnityFunc("NativeCallReceiver","onNativeMsg",paramsStr);
    }

    /**
     * Example: showFlag "level2", error 0 and isReward true give
     * {"msgType":"rewardVideoResult","error":0,"isReward":true,"showFlag":"level2"}; a nonzero
     * error forces isReward to false, and a JSONException leaves "{}". A null showFlag drops that
     * key, since JSONObject.put with a null value removes the name.
     */
    private String genRewardVideoJsonStr(String showFlag,int error,boolean isReward) {
        String msgStr="{}";
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("msgType","rewardVideoResult");
            if(error==0){
                jsonObject.put("error",0);
                jsonObject.put("isReward",isReward);
            }else{
                jsonObject.put("error",error);
                jsonObject.put("isReward",false);
            }
            jsonObject.put("showFlag",showFlag);
            msgStr=jsonObject.toString();
        } catch (JSONException e) {

        }
        return msgStr;
    }

    /**
     * Same shape without isReward; both branches write error as given, e.g. 9999 gives
     * "error":9999.
     */
    private String genInterstitialJsonStr(int error,String showFlag) {
        String msgStr="{}";
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("msgType","interstitialResult");
            if(error==0){
                jsonObject.put("error",0);
            }else{
                jsonObject.put("error",error);
            }
            jsonObject.put("showFlag",showFlag);
            msgStr=jsonObject.toString();
        } catch (JSONException e) {

        }
        return msgStr;
    }

    /**
     * Banner counterpart with msgType "bannerResult"; on a JSONException "{}" is returned.
     */
    private String genBannerJsonStr(String showFlag,int error) {
        //{"msgType":"bannerResult","error":0,"showFlag":...}
        String msgStr="{}";
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("msgType","bannerResult");
            if(error==0){
                jsonObject.put("error",0);
            }else{
                jsonObject.put("error",error);
            }
            jsonObject.put("showFlag",showFlag);
            msgStr=jsonObject.toString();
        } catch (JSONException e) {

        }
        return msgStr;
    }


}

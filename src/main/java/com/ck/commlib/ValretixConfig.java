/*
 * Process-wide holder of the ad app key and four placement ids, with a remote refresh and a file
 * cache of the raw config. The constructor reads the ids from the game_config SharedPreferences,
 * falling back to BuildConfig values. checkConfig downloads a JSON file named after the package;
 * when parse finds all five ids it stores them in those preferences and writeToFile saves the raw
 * text. loadFromFile returns that saved text, and configLock keeps a read from overlapping a
 * write.
 */
package com.ck.commlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ck.commlib.util.DiskIOThreadExecutor;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nonnull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

public class ValretixConfig {
    private static final String TAG = "ValretixConfig";
    private static final boolean DEBUG = true;

    /**
     * Created lazily by the synchronized getInstance; one instance per process.
     */
    private volatile static ValretixConfig instance;

    private volatile boolean initialized = false;

    private OkHttpClient okHttpClient;

    private final String configUrl;

    private int videoGiftTime;

    private String valretix_appKey;
    private String valretix_POS_ID_SPLASH;
    private String valretix_POS_ID_REWARD_VIDEO;
    private String valretix_POS_ID_INTERSTITIAL;
    private String valretix_POS_ID_BANNER;

    private final DiskIOThreadExecutor ioThreadExecutor = new DiskIOThreadExecutor();
    /**
     * True while a download is in flight so only one request runs at a time; both callbacks clear
     * it.
     */
    private boolean checkRunning = false;
    /**
     * Held weakly so this singleton does not keep a listener alive; starts empty, so get() returns
     * null until one is registered.
     */
    private WeakReference<CheckListener> checkListener = new WeakReference<>(null);

    /**
     * Serializes writeToFile and loadFromFile on the gameConfig file.
     */
    private ReentrantLock configLock = new ReentrantLock();

    private ValretixConfig(Context context) {
        // Example: package com.ck.commlib becomes com_ck_commlib, giving
        // <host>/conf/com_ck_commlib_conf.json, with the host taken from the system property
        // ck.config.host or the built-in default.
        String pn = context.getPackageName().replaceAll("[.]", "_");
        configUrl = String.format("%s/conf/%s_conf.json",System.getProperty("ck.config.host","https://config.example"),pn);
        SharedPreferences sp = context.getSharedPreferences("game_config",Context.MODE_PRIVATE);
        // Keys match those written by parse; the fields are read only here, so ids that parse
        // stores later do not change this instance.
        valretix_appKey = sp.getString("AppId",BuildConfig.APP_KEY);
        valretix_POS_ID_SPLASH = sp.getString("SplashAdId",BuildConfig.POS_ID_SPLASH);
        valretix_POS_ID_REWARD_VIDEO = sp.getString("RewardAdId",BuildConfig.POS_ID_REWARD_VIDEO);
        valretix_POS_ID_INTERSTITIAL = sp.getString("InterstitialAdId",BuildConfig.POS_ID_INTERSTITIAL);
        valretix_POS_ID_BANNER = sp.getString("BannerAdId",BuildConfig.POS_ID_BANNER);
        if (DEBUG) {
            Log.d(TAG,"ValretixConfig: "
                    +" AppId:"+valretix_appKey
                    +" SplashAdId:"+valretix_POS_ID_SPLASH
                    +" RewardAdId:"+valretix_POS_ID_REWARD_VIDEO
                    +" InterstitialAd:"+valretix_POS_ID_INTERSTITIAL
                    +" BannerAd:"+valretix_POS_ID_BANNER);
        }
    }

    /**
     * The first caller's context builds the instance, and the constructor does not keep it.
     */
    public static synchronized ValretixConfig getInstance(@Nonnull Context context) {
        if (instance == null) {
            instance = new ValretixConfig(context);
        }
        return instance;
    }

    synchronized void checkConfig(final Context context,CheckListener listener) {
        if (context == null) {
            return;
        }
        // A null listener keeps the one registered before; a call made while a request runs only
        // swaps the listener, which then receives that request's result.
        if (listener!=null) {
            checkListener = new WeakReference<>(listener);
        }
        if (!checkRunning) {
            if (okHttpClient==null) {
                okHttpClient=new OkHttpClient.Builder()
                        .build();
            }
            checkRunning = true;
            Request request = new Request.Builder().url(configUrl).build();
            // enqueue runs the request off the calling thread, and the callbacks run on OkHttp
            // worker threads.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure clears the flag and tells the listener it failed.
                    checkRunning = false;
                    CheckListener l = checkListener.get();
                    if (l!=null) {
                        l.onCheckFinished(false);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String content = response.body().string();
                        // Preferences and file change only when parse finds all five ids, yet the
                        // listener still gets true for parsed JSON missing ids; invalid JSON
                        // throws, reaches the catch and the listener gets false.
                        if (parse(context,content)) {
                            writeToFile(context,content);
                        }
                        CheckListener l = checkListener.get();
                        if (l!=null) {
                            l.onCheckFinished(true);
                        }
                        // The finally block clears checkRunning before this return takes effect.
                        return;
                    }catch (Exception e) {
                        if (DEBUG) {
                            Log.d(TAG,"onResponse: error " + e.getMessage());
                        }
                    } finally {
                        checkRunning = false;
                    }
                    CheckListener l = checkListener.get();
                    if (l!=null) {
                        l.onCheckFinished(false);
                    }
                }
            });
        }
    }

    private boolean parse(Context context, String str) throws Exception {
        boolean ok=false;
        JSONObject json = new JSONObject(str);
        String appId = json.optString("valretix_appKey");
        String splash = json.optString("valretix_POS_ID_SPLASH");
        String video = json.optString("valretix_POS_ID_REWARD_VIDEO");
        String interstitial = json.optString("valretix_POS_ID_INTERSTITIAL");
        String banner = json.optString("valretix_POS_ID_BANNER");
        // Any empty or absent field (optString gives "") rejects the whole response, so a partial
        // config never overwrites stored ids.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(splash) && !TextUtils.isEmpty(video) && !TextUtils.isEmpty(interstitial) && !TextUtils.isEmpty(banner)) {
            SharedPreferences sp = context.getSharedPreferences("game_config",Context.MODE_PRIVATE);
            // apply saves to disk in the background; the in-memory preferences are updated at
            // once.
            sp.edit()
                    .putString("AppId",appId)
                    .putString("SplashAdId",splash)
                    .putString("RewardAdId",video)
                    .putString("InterstitialAdId",interstitial)
                    .putString("BannerAdId",banner)
                    .apply();
            ok=true;
        }
        return ok;
    }

    public  String appKey() {
        return valretix_appKey;
    }

    public  String getSplashAdId() {
        return valretix_POS_ID_SPLASH;
    }

    public  String getRewardAdId() {
        return valretix_POS_ID_REWARD_VIDEO;
    }

    public int getVideoGiftTime() {
        return videoGiftTime;
    }

    public String getInterstitialAdId() { return valretix_POS_ID_INTERSTITIAL;}

    public String getBannerAdId() { return valretix_POS_ID_BANNER;}


    public void setInitialized(boolean init) {
        initialized = init;
    }

    public boolean initialized() {
        return initialized;
    }

    /**
     * Overwrites files/gameConfig with str as UTF-8 while holding configLock.
     */
    public void writeToFile(final Context context,final String str) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                File file  = new File(context.getFilesDir(),"gameConfig");
                BufferedSink sink = null;
                configLock.lock();
                try {
                    sink = Okio.buffer(Okio.sink(file));
                    sink.writeString(str, Charset.forName("UTF-8"));
                }catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Util.closeQuietly(sink);
                    configLock.unlock();
                }
            }
        };

        // On the main thread the write goes to ioThreadExecutor to keep disk I/O off the UI
        // thread; on any other thread, such as an OkHttp callback, it runs inline.
        if (Looper.getMainLooper()==Looper.myLooper()) {
            ioThreadExecutor.execute(r);
        } else {
            r.run();
        }
    }

    public String loadFromFile(final Context context) {
        File file  = new File(context.getFilesDir(),"gameConfig");
        // One read call fills this buffer, so at most 10240 bytes are returned.
        byte buffer[]=new byte[10240];
        BufferedSource source=null;
        try {
            // Waits up to 500 ms for a running write; on timeout or interrupt it returns "" rather
            // than partial content.
            if (!configLock.tryLock(500,TimeUnit.MILLISECONDS)) {
                if (DEBUG) {
                    Log.d(TAG, "lock failed");
                }
                return "";
            }
        }catch (InterruptedException e){
            e.printStackTrace();
            return "";
        }
        try {
            source = Okio.buffer(Okio.source(file));
            // A missing file makes Okio.source throw and an empty file makes read return -1, so
            // the String constructor throws; both give "".
            int c = source.read(buffer);
            return new String(buffer,0,c, "UTF-8");
        }catch (Exception e) {
            e.printStackTrace();
            return "";
        }finally {
            // The lock is released before the source is closed; closeQuietly accepts the null left
            // when opening failed.
            configLock.unlock();
            Util.closeQuietly(source);
        }
    }

    public interface CheckListener {
        void onCheckFinished(boolean success);
    }

}

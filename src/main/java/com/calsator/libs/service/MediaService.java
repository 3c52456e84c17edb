package com.calsator.libs.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import com.calsator.libs.bean.FlashBean;
import com.calsator.libs.report.FlashReportEvent;
import com.calsator.libs.utils.Logger;
import com.calsator.libs.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads the file of a download ad, the bean in extra "bean", into the app's download folder,
 * and reports download start and finish through the ad's report event in extra "report". The
 * native views hand their download ads here; BannerService is the banner's name for the same work.
 */
public class MediaService extends IntentService {

    public static final String EXTRA_BEAN = "bean";
    public static final String EXTRA_REPORT = "report";

    public MediaService() {
        super("MediaService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FlashBean bean = intent == null ? null : (FlashBean) intent.getSerializableExtra(EXTRA_BEAN);
        FlashReportEvent reportEvent = intent == null ? null : (FlashReportEvent) intent.getSerializableExtra(EXTRA_REPORT);
        if (bean == null || reportEvent == null || StringUtils.isEmpty(bean.downloadUrl)) {
            return;
        }
        reportEvent.reportDownloadStart(bean);
        if (download(bean) != null) {
            reportEvent.reportDownloadFinish(bean);
        }
    }

    /**
     * The file under the bean's apkName, or null when the download failed or the file's md5 is not
     * the bean's.
     */
    private File download(FlashBean bean) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getFilesDir();
        }
        String name = StringUtils.isEmpty(bean.apkName) ? "qys_" + Math.abs(bean.downloadUrl.hashCode()) + ".apk" : bean.apkName;
        File file = new File(dir, name);
        HttpURLConnection connection = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            connection = (HttpURLConnection) new URL(bean.downloadUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    digest.update(buffer, 0, n);
                }
            }
            String md5 = String.format("%032x", new BigInteger(1, digest.digest()));
            if (!StringUtils.isEmpty(bean.md5) && !bean.md5.equalsIgnoreCase(md5)) {
                Logger.log("MediaService", "md5不符:" + bean.downloadUrl);
                file.delete();
                return null;
            }
            Logger.log("MediaService", "下载完成:" + file);
            return file;
        } catch (Exception e) {
            Logger.log("MediaService", "下载失败:" + bean.downloadUrl + " " + e);
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Copies three bundled HTML pages from the app assets into an "html" folder under the download
 * directory, then maps a page URL to the path of its local copy. init stores the application
 * context, creates the folder and posts the copies to ThreadDispatcher, so they finish after init
 * returns. getHtmlFileCachePath only builds a path from htmlDir and does not check that the file
 * exists. It depends on init having set htmlDir first.
 */
package com.zeus.core.impl.policy;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.download.DownloadPathUtils;
import com.zeus.core.impl.thread.ThreadDispatcher;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.IoUtils;
import com.zeus.log.api.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class PolicyFileManager {

    private static final String LOG_TAG = "com.zeus.core.impl.policy.PolicyFileManager";

    private static final String privacyPolicyFileName = "." + File.separator + "privacypolicy.html";
    private static final String termsOfServiceFileName = "." + File.separator + "termsofservice.html";
    private static final String thirdPartySdkListFileName = "." + File.separator + "Third-party_SDK_list.html";

    private static Context appContext;
    /**
     * Set only by initSaveDir, and only when the download directory is non-empty; otherwise it
     * keeps its previous value.
     */
    private static String htmlDir;

    private static void initSaveDir() {
        File saveDir;
        // If this is empty, no folder is created and htmlDir is left as it was.
        String htmlBaseDir = DownloadPathUtils.getDownloadDir(appContext);
        if (!TextUtils.isEmpty(htmlBaseDir)) {
            htmlDir = htmlBaseDir + File.separator + "html";
            saveDir = new File(htmlDir);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }
        LogUtils.d(LOG_TAG, "[initSaveFileDir] " + htmlDir);
    }

    /**
     * Returns null when the URL matches none of the three names. For example, a URL ending in
     * "termsofservice.html?lang=en" maps to htmlDir + "/termsofservice.html".
     */
    public static String getHtmlFileCachePath(String url) {
        String fileName = getHtmlFileName(url);
        String saveFilePath = null;
        if (!TextUtils.isEmpty(fileName)) {
            saveFilePath = htmlDir + File.separator + fileName;
        }
        LogUtils.d(LOG_TAG, "[getHtmlFileCachePath] " + url);
        LogUtils.d(LOG_TAG, "[getHtmlFileCachePath] " + saveFilePath);
        return saveFilePath;
    }

    /**
     * 初始化并拷贝文件到指定路径
     */
    public static void init(Context context) {
        // Stores the application context so the static field does not hold the caller's activity.
        appContext = context.getApplicationContext();
        // After the user has agreed to the privacy policy, only the main process copies; before
        // agreement, every process does.
        if (ZeusSDK.getInstance().isAgreePrivacyPolicy()
                && !AppUtils.isMainProcess(context)) {
            return;
        }
        initSaveDir();
        // 一次性的进行拷贝
        ThreadDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Each run deletes and rewrites all three copies, whether or not they already
                // exist.
                copyFileFromAssets(appContext, "privacypolicy.html", htmlDir + File.separator + "privacypolicy.html");
                copyFileFromAssets(appContext, "termsofservice.html", htmlDir + File.separator + "termsofservice.html");
                copyFileFromAssets(appContext, "Third-party_SDK_list.html", htmlDir + File.separator + "Third-party_SDK_list.html");
            }
        });
    }

    /**
     * 从assets拷贝文件到指定位置
     */
    private static void copyFileFromAssets(Context targetContext, String srcFile, String targetFile) {
        // Returns without copying if the context or either path is missing.
        if (targetContext == null
                || TextUtils.isEmpty(srcFile)
                || TextUtils.isEmpty(targetFile)) {
            return;
        }
        LogUtils.d(LOG_TAG, "[copyFileFromAssetsDir] srcFile=" + srcFile + ",targetFile=" + targetFile);

        InputStream is = null;
        OutputStream os = null;
        try {
            File saveFile = new File(targetFile);
            // Removes any old copy first. If the asset then fails to open, no copy is left at that
            // path.
            if (saveFile.exists()) {
                saveFile.delete();
            }
            is = targetContext.getAssets().open(srcFile);
            os = new FileOutputStream(saveFile);
            byte[] buffer = new byte[8192];
            int position;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes just read.
            while ((position = is.read(buffer)) > 0) {
                os.write(buffer, 0, position);
            }
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether the copy succeeded or failed.
            IoUtils.close(is);
            IoUtils.close(os);
        }
    }

    /**
     * Checks by substring in a fixed order, so a URL containing more than one name maps to the
     * first match, privacypolicy.html.
     */
    private static String getHtmlFileName(String url) {
        String name = null;
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("privacypolicy.html")) {
                name = "privacypolicy.html";
            } else if (url.contains("termsofservice.html")) {
                name = "termsofservice.html";
            } else if (url.contains("Third-party_SDK_list.html")) {
                name = "Third-party_SDK_list.html";
            }
        }
        return name;
    }
}

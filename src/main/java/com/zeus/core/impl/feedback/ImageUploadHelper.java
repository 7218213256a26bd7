/*
 * Picks an image from the gallery and uploads images to the feedback server. pickImage checks the
 * media read permission suited to the API level, asks through an explanatory dialog when it is
 * missing, and keeps the callback in the static pendingCallback. The host must forward
 * onRequestPermissionsResult and onActivityResult here: they open the gallery and then decode the
 * picked file into a ScreenshotInfo for that callback. uploadImages runs on a worker thread,
 * writes each bitmap to a cache JPEG, posts it with uploadFile and reports the collected URLs on
 * the main thread.
 */
package com.zeus.core.impl.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.network.HttpRequests;
import com.zeus.core.impl.utils.PermissionUtils;
import com.zeus.log.api.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public abstract class ImageUploadHelper {
    private static final String TAG = "com.zeus.core.impl.feedback.ImageUploadHelper";
    /**
     * Only one pick can be pending, and a new pickImage replaces the earlier callback. It is
     * cleared when a gallery result or a permission denial arrives.
     */
    private static PickCallback pendingCallback;

    public interface PickCallback {
        void onPicked(ScreenshotInfo screenshotInfo);
    }

    public interface UploadCallback {
        void onSuccess(List<String> urls);

        /**
         * Codes used: -1 when there were no images or no context, -2 when no URL came back.
         */
        void onFailed(int i, String str);
    }

    /**
     * A null activity does nothing and the callback is never called. The three granted checks come
     * first so that any usable permission opens the gallery at once; on API 34+ a grant for
     * selected photos alone is enough.
     */
    public static void pickImage(final Activity activity, final PickCallback callback) {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= 33 && activity.checkSelfPermission("android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED) {
                pendingCallback = callback;
                openGallery(activity);
                return;
            }
            if (Build.VERSION.SDK_INT >= 34 && activity.checkSelfPermission("android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == PackageManager.PERMISSION_GRANTED) {
                pendingCallback = callback;
                openGallery(activity);
                return;
            }
            if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                pendingCallback = callback;
                openGallery(activity);
                return;
            }
            // Otherwise asks for the permissions suited to the API level; below 23 there are no
            // runtime permissions, so the gallery opens directly.
            if (Build.VERSION.SDK_INT >= 34) {
                requestStoragePermission(activity, callback, "上传截图需要访问照片和视频权限，请同意访问照片和视频权限。", new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"});
            } else if (Build.VERSION.SDK_INT >= 33) {
                requestStoragePermission(activity, callback, "上传截图需要访问照片和视频权限，请同意访问照片和视频权限。", new String[]{"android.permission.READ_MEDIA_IMAGES"});
            } else if (Build.VERSION.SDK_INT >= 23) {
                requestStoragePermission(activity, callback, "上传截图需要读取手机存储权限，请同意获取存储权限。", new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
            } else {
                pendingCallback = callback;
                openGallery(activity);
            }
        }
    }

    /**
     * Drops permissions already held. If all are held it opens the gallery directly; otherwise a
     * dialog's confirm button stores the callback and starts the system request with code
     * 20220901, which onRequestPermissionsResult matches. Cancel leaves pendingCallback untouched
     * and reports nothing.
     */
    private static void requestStoragePermission(final Activity activity, final PickCallback callback, String message, final String[] permissions) {
        if (activity != null && permissions != null) {
            ArrayList permissionList = new ArrayList();
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
            if (permissionList.size() > 0) {
                final String[] requestPermissions = (String[]) permissionList.toArray(new String[permissionList.size()]);
                new AlertDialog.Builder(activity).setTitle("提示").setMessage(message).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("申请权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ImageUploadHelper.pendingCallback = callback;
                        PermissionUtils.requestPermission(activity, requestPermissions, 20220901);
                    }
                }).create().show();
                return;
            }
            pendingCallback = callback;
            openGallery(activity);
        }
    }

    /**
     * Handles only code 20220901. On API 34+ granting either media permission is enough, since the
     * user may allow only selected photos; on older levels only the first result is checked,
     * matching the single permission asked for there. The gallery opens on the platform's current
     * activity, not necessarily the one that asked.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 20220901) {
            LogUtils.d(TAG, "[onRequestPermissionsResult] permissions=" + Arrays.toString(permissions));
            LogUtils.d(TAG, "[onRequestPermissionsResult] grantResults=" + Arrays.toString(grantResults));
            boolean hasPermission = false;
            final Activity currentActivity = ZeusPlatform.getInstance().getActivity();
            if (Build.VERSION.SDK_INT >= 34) {
                for (int i = 0; i < permissions.length; i++) {
                    if ("android.permission.READ_MEDIA_VISUAL_USER_SELECTED".equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED
                            || "android.permission.READ_MEDIA_IMAGES".equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        hasPermission = true;
                        break;
                    }
                }
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            }
            if (hasPermission) {
                openGallery(currentActivity);
                return;
            }
            // On denial, drops the pending callback so a later gallery result cannot reach it,
            // then offers a shortcut to the app settings page.
            pendingCallback = null;
            if (currentActivity != null) {
                new AlertDialog.Builder(currentActivity).setTitle("授予权限失败").setMessage("请前往应用设置页面授予存储权限").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PermissionUtils.PermissionPageManagement.goToSetting(currentActivity);
                    }
                }).create().show();
            }
        }
    }

    /**
     * Request code 20220902 is the one onActivityResult matches. Any failure to start the picker,
     * such as no activity handling the intent, is swallowed and leaves pendingCallback set until
     * the next pick.
     */
    private static void openGallery(Activity activity) {
        if (activity != null) {
            try {
                Intent intent = new Intent("android.intent.action.PICK");
                intent.setType("image/*");
                // setDataAndType replaces the type set just above, so this line alone defines what
                // is picked.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, 20220902);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * For code 20220902 it resolves the returned URI to a file path, decodes the image
     * downsampled, and hands a ScreenshotInfo marked deletable to pendingCallback. A cancelled
     * pick, an unresolvable path, a missing file or a failed decode calls nothing. pendingCallback
     * is cleared afterwards in every case.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20220902) {
            if (data != null) {
                Context context = ZeusSDK.getInstance().getContext();
                Uri uri = data.getData();
                LogUtils.d(TAG, "[pick picture] " + uri);
                String imgPath = resolveFilePath(context, uri);
                LogUtils.d(TAG, "[file path] " + imgPath);
                if (!TextUtils.isEmpty(imgPath)) {
                    File file = new File(imgPath);
                    if (file.exists()) {
                        String fileName = file.getName();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // This first pass reads only the dimensions and config and allocates no
                        // pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imgPath, options);
                        // Below API 26 outConfig is not read, so the estimate assumes 2 bytes per
                        // pixel.
                        Bitmap.Config outConfig = Bitmap.Config.RGB_565;
                        if (Build.VERSION.SDK_INT >= 26) {
                            outConfig = options.outConfig;
                        }
                        int outWidth = options.outWidth;
                        int outHeight = options.outHeight;
                        LogUtils.d(TAG, "[options] width=" + outWidth);
                        LogUtils.d(TAG, "[options] height=" + outHeight);
                        LogUtils.d(TAG, "[options] config=" + outConfig);
                        // Estimates the decoded size in bytes from bytes per pixel; any other
                        // config, including a null one, counts as 8.
                        int size = outWidth * outHeight;
                        if (outConfig == Bitmap.Config.ALPHA_8) {
                            size *= 1;
                        } else if (outConfig == Bitmap.Config.RGB_565 || outConfig == Bitmap.Config.ARGB_4444) {
                            size *= 2;
                        } else if (outConfig == Bitmap.Config.ARGB_8888) {
                            size *= 4;
                        } else {
                            size *= 8;
                        }
                        LogUtils.d(TAG, "[options] size=" + size);
                        // Above 33554432 bytes the sample size is sqrt(size / 8388608), truncated,
                        // plus one; otherwise it is 2. For example, a 4000 x 3000 ARGB_8888 image
                        // is 48,000,000 bytes: sqrt(5.72) truncates to 2, giving 3. A 1000 x 1000
                        // one (4,000,000 bytes) gets 2.
                        int inSampleSize = size > 33554432 ? ((int) Math.sqrt((double) size / 8388608)) + 1 : 2;
                        LogUtils.d(TAG, "[options] inSampleSize=" + inSampleSize);
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = inSampleSize;
                        Bitmap bitmap2 = BitmapFactory.decodeFile(imgPath, options);
                        if (bitmap2 != null) {
                            LogUtils.d(TAG, "[new bitmap] width=" + bitmap2.getWidth());
                            LogUtils.d(TAG, "[new bitmap] height=" + bitmap2.getHeight());
                            LogUtils.d(TAG, "[new bitmap] size=" + bitmap2.getByteCount());
                            PickCallback pickCallback = pendingCallback;
                            if (pickCallback != null) {
                                ScreenshotInfo screenshotInfo = new ScreenshotInfo();
                                screenshotInfo.showDelete = true;
                                screenshotInfo.bitmap = bitmap2;
                                // The file path serves as the item key, and the file name is
                                // reused when the bitmap is saved for upload.
                                screenshotInfo.key = imgPath;
                                screenshotInfo.name = fileName;

                                LogUtils.d(TAG, "[pick] " + screenshotInfo);
                                pickCallback.onPicked(screenshotInfo);
                            }

                        }
                    }

                }

            }
            pendingCallback = null;
        }
    }

    /**
     * Maps a picked URI to a file path. File URIs and URIs with no scheme give their path, and
     * content URIs are looked up through the MediaStore DATA column. Any other scheme, a missing
     * row or a missing column gives null.
     */
    public static String resolveFilePath(Context context, Uri uri) {
        Cursor cursor;
        int index;
        if (context != null && uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null) {
                if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                    return uri.getPath();
                }
                if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                    String[] projection = {MediaStore.Images.ImageColumns.DATA};
                    ContentResolver contentResolver = context.getContentResolver();
                    if ((cursor = contentResolver.query(uri, projection, null, null, null)) != null) {
                        if (cursor.moveToFirst() && (index = cursor.getColumnIndex(projection[0])) >= 0) {
                            String path = cursor.getString(index);
                            cursor.close();
                            return path;
                        }
                    }
                    return null;
                }
                return null;
            }
            return uri.getPath();
        }
        return null;
    }

    /**
     * With no context or a null or empty list it fails at once with -1 on the caller's thread.
     * Otherwise it saves and uploads the images one by one on a new thread and deletes each
     * temporary file after its upload, then calls back on the main thread. Success is reported
     * when at least one URL came back, even if others failed, so urls can be shorter than images.
     */
    public static void uploadImages(final Context context, final List<ScreenshotInfo> images, final UploadCallback callback) {
        if (context != null && images != null && images.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<String> urls = new ArrayList<>();
                    for (ScreenshotInfo info : images) {
                        File file = ImageUploadHelper.saveBitmapToCache(context, info);
                        if (file != null) {
                            String url = ImageUploadHelper.uploadFile(HttpRequests.resolveUrl("zeus_upload_file"), file);
                            // The file is deleted whether or not the upload succeeded.
                            file.delete();
                            if (!TextUtils.isEmpty(url)) {
                                urls.add(url);
                            }
                        }
                    }
                    LogUtils.d(TAG, "[image url] " + urls);
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (urls.size() > 0) {
                                UploadCallback uploadCallback = callback;
                                if (uploadCallback != null) {
                                    uploadCallback.onSuccess(urls);
                                    return;
                                }
                                return;
                            }
                            UploadCallback uploadCallback2 = callback;
                            if (uploadCallback2 != null) {
                                uploadCallback2.onFailed(-2, "上传失败");
                            }
                        }
                    });
                }
            }).start();
        } else if (callback != null) {
            callback.onFailed(-1, "未选择图片");
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into the ZeusImageCache folder of the cache dir,
     * named after info.name or else the current time in milliseconds plus .jpg. An existing file
     * of that name is replaced, and the bytes are JPEG even if the name has another extension.
     * Returns null for missing input or on any I/O error.
     */
    public static File saveBitmapToCache(Context context, ScreenshotInfo info) {
        if (!(context == null || info == null || info.bitmap == null)) {
            File dataDir = context.getCacheDir();
            if (dataDir != null) {
                try {
                    File newFile = new File(dataDir, "ZeusImageCache");
                    if (!newFile.exists()) {
                        newFile.mkdirs();
                    }
                    String imageName = info.name;
                    if (TextUtils.isEmpty(imageName)) {
                        imageName = System.currentTimeMillis() + ".jpg";
                    }
                    File imgFile = new File(newFile, imageName);
                    String imgPath = imgFile.getAbsolutePath();
                    LogUtils.d(TAG, "[bitmap to file] " + imgPath);
                    if (imgFile.exists()) {
                        imgFile.delete();
                    }
                    imgFile.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(imgFile);
                    info.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    return imgFile;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    /**
     * Posts the file as a multipart part named file, using a new HTTP client per call with
     * 10-second connect and read timeouts. It returns the data string only when the status is 200
     * and the JSON body has code 1 and a non-empty data; every other outcome, including
     * exceptions, gives null.
     */
    public static String uploadFile(String url, File file) {
        if (TextUtils.isEmpty(url) || file == null || !file.exists()) {
            return null;
        }
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        ThreadSafeClientConnManager clientConnManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        LogUtils.d(TAG, "[uploadFiles] " + url);
        HttpClient httpClient = new DefaultHttpClient(clientConnManager, params);
        HttpPost httppost = new HttpPost(url);
        try {
            MultipartEntity mpEntity = new MultipartEntity(new FilePart[]{new FilePart("file", file)});
            httppost.setEntity(mpEntity);
            HttpResponse response = httpClient.execute(httppost);
            String strResult = EntityUtils.toString(response.getEntity(), "utf-8");
            LogUtils.d(TAG, "[HttpResponse] " + response.getStatusLine().getStatusCode());
            LogUtils.d(TAG, "[HttpResponse] " + response.getStatusLine().getReasonPhrase());
            LogUtils.d(TAG, "[HttpResponse] " + strResult);
            if (response.getStatusLine().getStatusCode() == 200 && !TextUtils.isEmpty(strResult)) {
                JSONObject jsonObject = JSON.parseObject(strResult);
                if (jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    String data = jsonObject.getString("data");
                    if (code == 1 && !TextUtils.isEmpty(data)) {
                        return data;
                    }
                }

            }
        } catch (Exception e) {
            LogUtils.d(TAG, "[uploadFiles error] " + e.getMessage());
        }
        return null;
    }
}

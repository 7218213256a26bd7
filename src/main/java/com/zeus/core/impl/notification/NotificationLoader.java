/*
 * Fetches game notification messages from the server, decides for each one whether to show it, and
 * opens a NotificationMessageDialog with the result. Each message's show history lives in
 * ZeusDatabase. This code inserts or updates a record per message; the dialog later raises the
 * record's show count and time, which this code reads on the next load to apply the once-per-day
 * and only-once rules. Messages that pass are sorted by priority, highest first, before display.
 */
package com.zeus.core.impl.notification;

import android.app.Activity;
import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.db.ZeusDatabase;
import com.zeus.core.impl.model.NotificationMessageModel;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NotificationLoader
 */
public abstract class NotificationLoader {

    private static final String TAG = "com.zeus.core.impl.notification.NotificationLoader";

    /**
     * The activity is captured by the callback and used to build the dialog after a successful
     * request; a failure only logs a warning.
     */
    public static void loadAndShow(final Activity activity) {
        ServerApi.loadGameMessage(new RequestCallback() {

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[load notification message failed] code=" + code + ",msg=" + msg);
            }

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        final List messageList = new ArrayList();
                        // The result must be a JSON array of objects. getString and getInt throw
                        // JSONException on a missing or wrongly typed field, which is caught below
                        // and drops the whole batch, so no dialog appears even for messages parsed
                        // earlier.
                        JSONArray array = new JSONArray(result);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                String title = jsonObject.getString("title");
                                String content = jsonObject.getString("content");
                                int id = jsonObject.getInt("id");
                                int importance = jsonObject.getInt("importance");
                                int showType = jsonObject.getInt("showType");

                                // Messages with an empty title or content are skipped before any
                                // database record is written.
                                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                                    continue;
                                }

                                boolean isShow = true;
                                NotificationMessageModel messageModel = ZeusDatabase.getInstance().queryNotification(id);
                                // A message seen for the first time gets a record with show time
                                // -1 and count 0, and is shown.
                                if (messageModel == null) {
                                    messageModel = new NotificationMessageModel();
                                    messageModel.setMessageId(id);
                                    messageModel.setMessageType(showType);
                                    messageModel.setMessageShowTime(-1L);
                                    messageModel.setMessageShowCount(0);
                                    ZeusDatabase.getInstance().insertNotification(messageModel);
                                } else {
                                    // The server's showType overwrites the stored type before the
                                    // checks, so a changed type takes effect at once.
                                    messageModel.setMessageType(showType);

                                    int type = messageModel.getMessageType();
                                    long time = messageModel.getMessageShowTime();
                                    int count = messageModel.getMessageShowCount();

                                    if (type == NotificationShowType.TYPE_EVERY_DAY_ONCE.getValue()) {
                                        // The time > 0 test skips the initial -1. A once-per-day
                                        // message already shown today is held back until the date
                                        // changes.
                                        if (time > 0 && (DateUtils.getDateOfYearMonthDay(time) == DateUtils.getDateOfYearMonthDay(System.currentTimeMillis()))) {
                                            isShow = false;
                                        }
                                    } else if (type == NotificationShowType.TYPE_ONLY_ONCE.getValue()) {
                                        if (count > 0) {
                                            isShow = false;
                                        }
                                    }
                                    // Types other than 0 and 1, such as TYPE_EVERY_TIME_LAUNCH,
                                    // are never held back, and the record is saved in every case.
                                    ZeusDatabase.getInstance().updateNotification(messageModel);
                                }

                                if (isShow) {
                                    NotificationMessageInfo messageInfo = new NotificationMessageInfo();
                                    messageInfo.setMessageId(id);
                                    messageInfo.setTitle(title);
                                    messageInfo.setContent(content);
                                    messageInfo.setPriority(importance);
                                    messageList.add(messageInfo);
                                }
                            }
                        }

                        if (messageList.size() > 0) {
                            // Sorting relies on NotificationMessageInfo.compareTo, which puts
                            // higher importance first.
                            Collections.sort(messageList);
                            LogUtils.d(TAG, "[notification message list] " + messageList);

                            // Dialog creation goes through runOnMainThread, as Android views must
                            // be touched on the UI thread.
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    new NotificationMessageDialog(activity, messageList).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}

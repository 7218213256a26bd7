/*
 * Parses the key-value asset file zeus_service_config into two static maps, one of single values
 * and one of lists, which callers read through the getters. A value with a comma becomes a list
 * under its own key. A value without one goes to singleValues, unless its key contains
 * analytics_service, in which case it joins one shared analytics_service list. Each load adds to
 * what earlier loads stored.
 */
package com.zeus.core.impl.config2;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.oaid.OaidManager;
import com.zeus.core.impl.utils.FileUtils;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ServiceConfig {
    private static final String          TAG         = "com.zeus.core.impl.config2.ServiceConfig";
    /**
     * Both maps are static and only grow: loadServiceConfig never clears them.
     */
    private static       Map<String, String>     singleValues = new HashMap<>();
    private static       Map<String, List<String>> listValues   = new HashMap<>();

    /**
     * 读取配置
     */
    public static void loadServiceConfig(Context context) {
        LogUtils.i(TAG, "[ServiceConfigParamsParse] ");
        Map<String, String> params = FileUtils.parseAssetsKeyValueConfigFile(context, "zeus_service_config");
        if (params != null && params.size() > 0) {
            LogUtils.i(TAG, "[ServiceConfigParamsParse] " + params);
            String  key;
            String  keyValue;
            String[]     values;
            List<String> list;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                key = entry.getKey();
                keyValue = entry.getValue();

                // Any baiduaction key turns OAID off. This is checked before the empty test, so it
                // applies even when the value is empty.
                if ("analytics_service_baiduaction".equals(key)) {
                    OaidManager.setEnabled(false);
                }

                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(keyValue)) {

                    // split keeps leading empty parts but drops trailing ones: "a,b" gives [a, b],
                    // "a," gives [a], and ",a" gives ["", a].
                    if (keyValue.contains(",")) {
                        values = keyValue.split(",");
                        if (values != null && values.length > 0) {
                            list = new ArrayList<>();
                            for (String value : values) {
                                list.add(value);
                            }

                            // 同类别
                            List<String> cachedValueList = listValues.get(key);
                            // An existing list for the key is extended, not replaced, so loading
                            // the same file twice repeats its entries.
                            if (cachedValueList != null) {
                                cachedValueList.addAll(list);
                                listValues.put(key, cachedValueList);
                            } else {
                                listValues.put(key, list);
                            }
                        }
                    } else {
                        // A single value under any key containing analytics_service is appended to
                        // the shared list, so analytics_service_x=foo adds foo to
                        // listValues[analytics_service]. A comma value under such a key is stored
                        // under its own key by the branch above instead.
                        if (key.contains("analytics_service")) {
                            list = listValues.get("analytics_service");
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(keyValue);
                            listValues.put("analytics_service", list);
                        } else {
                            singleValues.put(key, keyValue);
                        }
                    }

                }
            }
        }
    }

    /**
     * 获取列表值
     */
    public static Map<String, List<String>> getListValues() {
        // Returns the live map, not a copy, so later loads show through and any change a caller
        // makes is seen by all readers.
        return listValues;
    }

    /**
     * 获取单个值
     */
    public static Map<String, String> getSingleValues() {
        // Returns the live map as well, with the same sharing as getListValues.
        return singleValues;
    }

}

/*
 * Holds one location record (country, province, city, code, occurrence time) that parse builds
 * from a JSON string. Only the code has a getter, so callers can read nothing else back from a
 * parsed record.
 */
package com.zeus.core.impl.location;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class LocationInfo {

    private String country;
    private String province;
    private String city;
    private String code;
    private long occurTime;

    public String getCode() {
        return code;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setOccurTime(long occurTime) {
        this.occurTime = occurTime;
    }

    /**
     * Returns null for a null or empty string, and also when fastjson throws on malformed text. A
     * key missing from valid JSON leaves that String field null rather than failing.
     */
    public static LocationInfo parse(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                LocationInfo info = new LocationInfo();
                JSONObject jObj = JSON.parseObject(json);
                info.setCountry(jObj.getString("country"));
                info.setProvince(jObj.getString("province"));
                info.setCity(jObj.getString("city"));
                info.setCode(jObj.getString("code"));
                info.setOccurTime(jObj.getLong("occurTime"));
                return info;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}

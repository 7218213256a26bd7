/*
 * Plain model of a user portrait that converts to and from a fastjson object with the keys
 * hasPaid, payAmount, suspect, white and tags. toJsonString writes exactly the keys fromJson
 * reads, so its output parses back into a model with the same values. Both converters catch any
 * exception, print its stack trace and return null.
 */
package com.zeus.core.impl.user;

import com.alibaba.fastjson.JSONObject;

/**
 * 用户画像模型
 */
public class UserPortraitInfo {
    private boolean hasPaid;
    private int payAmount;
    private boolean suspect;
    private boolean white;
    private String tags;

    public boolean getHasPaid() {
        return hasPaid;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public boolean getSuspect() {
        return suspect;
    }

    public String getTags() {
        return tags;
    }

    public void setHasPaid(boolean hasPaid) {
        this.hasPaid = hasPaid;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    public void setSuspect(boolean suspect) {
        this.suspect = suspect;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public boolean getWhite() {
        return white;
    }

    public void setWhite(boolean white) {
        this.white = white;
    }

    /**
     * The four primitive fields are required. A missing key makes getBoolean or getInteger return
     * null, unboxing that throws, and the whole result becomes null. Only tags may be absent, in
     * which case it stays null.
     */
    public static UserPortraitInfo fromJson(JSONObject jsonObject) {
        if (null != jsonObject) {
            try {
                UserPortraitInfo info = new UserPortraitInfo();
                info.setHasPaid(jsonObject.getBoolean("hasPaid").booleanValue());
                info.setPayAmount(jsonObject.getInteger("payAmount").intValue());
                info.setSuspect(jsonObject.getBoolean("suspect").booleanValue());
                info.setWhite(jsonObject.getBoolean("white").booleanValue());
                info.setTags(jsonObject.getString("tags"));
                return info;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null tags value is put into the object as well, so the result depends on how fastjson
     * serialises null values.
     */
    public String toJsonString() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hasPaid", Boolean.valueOf(getHasPaid()));
            jsonObject.put("payAmount", Integer.valueOf(getPayAmount()));
            jsonObject.put("suspect", Boolean.valueOf(getSuspect()));
            jsonObject.put("white", Boolean.valueOf(getWhite()));
            jsonObject.put("tags", getTags());
            return jsonObject.toJSONString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Used in debug logs. tags is shown in quotes, so a null value prints as 'null'.
     */
    @Override
    public String toString() {
        return "UserPortraitInfo{" +
                "hasPaid=" + hasPaid +
                ", payAmount=" + payAmount +
                ", suspect=" + suspect +
                ", tags='" + tags + '\'' +
                ", white=" + white +
                '}';
    }
}

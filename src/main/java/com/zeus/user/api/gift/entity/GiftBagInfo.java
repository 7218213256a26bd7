/*
 * One gift bag; equals and hashCode use only giftId, so count takes no part in either.
 */
package com.zeus.user.api.gift.entity;

/**
 * 礼包：礼包id及数量
 */
public class GiftBagInfo {
    private String giftId;
    private int count;

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GiftBagInfo)) {
            return false;
        }
        GiftBagInfo other = (GiftBagInfo) o;
        // Bags with the same giftId are equal whatever their counts, e.g. ("a", 1) equals ("a",
        // 5); two null ids are equal as well.
        return giftId == null ? other.giftId == null : giftId.equals(other.giftId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps this in step with equals treating two null ids as
        // equal.
        return giftId == null ? 0 : giftId.hashCode();
    }

    @Override
    public String toString() {
        return "GiftBagInfo{" +
                "giftId='" + giftId + '\'' +
                ", count=" + count +
                '}';
    }
}

/*
 * Stores values of mixed type for each Element in one map and returns them as strings, so int,
 * long, float and string inputs can all be read the same way.
 */
package com.zeus.remoteconfig.model;

import java.util.HashMap;
import java.util.Map;

public class ElementValues {

    /**
     * Keys are Element constants and values are boxed Integer, Long or Float, or a String; a later
     * put for the same element replaces the earlier value.
     */
    private Map values = new HashMap();

    public ElementValues() {
    }

    public String getValue(Element element) {
        Object value = values.get(element);
        if (value == null) {
            return null;
        }
        // String.valueOf turns a stored 2.5f into "2.5" and 100L into "100".
        return String.valueOf(value);
    }

    public void putInt(Element element, int value) {
        // A null element is ignored rather than stored as a null key.
        if (element != null) {
            values.put(element, value);
        }
    }

    public void putString(Element element, String value) {
        if (element != null) {
            // A null string is stored, but getValue returns null for it, just as for an element
            // that was never put.
            values.put(element, value);
        }
    }

    public void putLong(Element element, long value) {
        if (element != null) {
            values.put(element, value);
        }
    }

    public void putFloat(Element element, float value) {
        if (element != null) {
            values.put(element, value);
        }
    }
}

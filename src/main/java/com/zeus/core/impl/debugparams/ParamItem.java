/*
 * Holds one row of the debug parameter list: a label, the value text, and whether tapping the row
 * copies the value.
 */
package com.zeus.core.impl.debugparams;

public class ParamItem {
    public String paramName;
    public String paramValue;
    public boolean paramCopyable;

    public ParamItem(String name, String value, boolean copyable) {
        this.paramName = name;
        this.paramValue = value;
        this.paramCopyable = copyable;
    }
}

/*
 * One ChoicePopupWindow choice; text is what the row and the anchor display.
 */
package com.zeus.core.impl.feedback;

public class OptionItem {
    public String text;
    public String value;

    public OptionItem(String text, String value) {
        this.text = text;
        this.value = value;
    }

}

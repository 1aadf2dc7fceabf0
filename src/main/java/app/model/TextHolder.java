/*
 * Holds a normalized text and an integer count, both with non-null defaults.
 */
package app.model;

import app.core.TextAndTimeUtils;

public class TextHolder {
    public int count = 0;
    public String text = "";

    public String getText() {
        return this.text;
    }

    public int getCount() {
        return this.count;
    }

    public void setText(String text) {
        // Input that TextAndTimeUtils.isEmpty flags is stored as "". Other input is lower-cased
        // with the default locale, so "ApK" becomes "apk".
        if (!TextAndTimeUtils.isEmpty(text)) {
            text = text.toLowerCase();
        } else {
            text = "";
        }
        this.text = text;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

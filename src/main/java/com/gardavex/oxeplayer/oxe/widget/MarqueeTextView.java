package com.gardavex.oxeplayer.oxe.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView that scrolls its text (marquee) while setNeedFocus(true) is in force.
 */
public class MarqueeTextView extends TextView {
    private boolean needFocus;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    public void setNeedFocus(boolean needFocus) {
        this.needFocus = needFocus;
        // TextView starts or stops the marquee on a selection change, so the new flag applies at once.
        setSelected(needFocus);
    }

    @Override
    public boolean isFocused() {
        return needFocus;
    }
}

/*
 * Button subclass that adds no behaviour; the shorter constructors chain to the three-argument one
 * with the platform buttonStyle, so the default button look applies.
 */
package com.brimerex.haogames.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public class HaoButton extends Button {

    public HaoButton(Context context) {
        this(context, null);
    }

    public HaoButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public HaoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

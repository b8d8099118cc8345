/*
 * Unlike the library's button, it draws no circle or icon.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the MaterialDesign library's floating button, which no registry serves: a plain
 * button that shows the word its layout gives it.
 */
public class ButtonFloat extends Button {

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

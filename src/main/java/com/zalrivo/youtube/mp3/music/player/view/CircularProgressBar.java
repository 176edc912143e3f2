/*
 * A ProgressBar subclass that adds no behaviour; its only constructor takes an AttributeSet, so it
 * is built from layout XML.
 */
package com.zalrivo.youtube.mp3.music.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The screens' indeterminate loading spinner.
 */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

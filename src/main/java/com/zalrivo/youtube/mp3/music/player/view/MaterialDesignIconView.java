/*
 * A TextView subclass with no added behaviour, created from layout XML; the icon it shows is
 * whatever text is set on it.
 */
package com.zalrivo.youtube.mp3.music.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An icon drawn as text: the R.string.icon_* values are Unicode symbols the default font has.
 */
public class MaterialDesignIconView extends TextView {

    public MaterialDesignIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

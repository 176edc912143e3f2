/*
 * The bar registers itself as its own SeekBar listener and forwards only the end of a drag.
 * Because setValue goes through setProgress, it never reaches OnValueChangedListener.
 * setProgressColor tints the track and the thumb together.
 */
package com.zalrivo.youtube.mp3.music.player.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The player's seek bar. The listener hears the value the user lets go at, never setValue.
 */
public class SliderView extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private OnValueChangedListener valueChangedListener;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // If another OnSeekBarChangeListener is set from outside, it replaces this one and
        // onValueChanged stops firing.
        setOnSeekBarChangeListener(this);
    }

    public void setProgressColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
        setThumbTintList(ColorStateList.valueOf(color));
    }

    public void setValue(int value) {
        setProgress(value);
    }

    public void setOnValueChangedListener(OnValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (valueChangedListener != null) {
            // getProgress is read when the touch ends, so the reported value is where the thumb
            // was let go.
            valueChangedListener.onValueChanged(getProgress());
        }
    }

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }
}

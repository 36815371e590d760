/*
 * Stand-in for the DiscreteSeekBar library (org.adw.library.widgets.discreteseekbar), written for
 * this project because no registry here serves that library. It holds only what the app calls:
 * setIndicatorPopupEnabled, setScrubberColor, setOnProgressChangeListener with its listener
 * interface, and the setProgress/getProgress/setMax inherited from android.widget.SeekBar.
 * Range and start value come from the usual SeekBar attributes (android:max, android:progress).
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private OnProgressChangeListener onProgressChangeListener;

    public DiscreteSeekBar(Context context) {
        super(context);
        forwardSeekBarEvents();
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        forwardSeekBarEvents();
    }

    /**
     * SeekBar reports every change of progress, from a drag (fromUser true) or from setProgress
     * (fromUser false); each report is handed to the OnProgressChangeListener, if one is set.
     */
    private void forwardSeekBarEvents() {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (onProgressChangeListener != null)
                    onProgressChangeListener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (onProgressChangeListener != null)
                    onProgressChangeListener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (onProgressChangeListener != null)
                    onProgressChangeListener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.onProgressChangeListener = listener;
    }

    /**
     * This stand-in draws no value popup, so there is nothing to switch.
     */
    public void setIndicatorPopupEnabled(boolean enabled) {
    }

    /**
     * Colours the filled part of the track and the thumb.
     */
    public void setScrubberColor(int color) {
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        setProgressTintList(colorStateList);
        setThumbTintList(colorStateList);
    }
}

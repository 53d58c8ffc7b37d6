/*
 * Turns SeekBar's three-method listener into a single onChange(progress) hook and ignores the
 * start and stop of touch tracking.
 */
package com.dalvanor.thenandnow;

import android.widget.SeekBar;

abstract class SeekbarCb implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onStartTrackingTouch(SeekBar seekBar){}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar){}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
        onChange(progress);
    }

    protected abstract void onChange(int progress);
}

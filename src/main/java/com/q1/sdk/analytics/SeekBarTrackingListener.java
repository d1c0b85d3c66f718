/*
 * Wraps a SeekBar listener that may be null and forwards each callback to it. When a drag ends, it
 * first reports the bar through SdkBizDataApi.trackViewOnClick.
 */
package com.q1.sdk.analytics;

import android.widget.SeekBar;

public class SeekBarTrackingListener implements SeekBar.OnSeekBarChangeListener {
    private SeekBar.OnSeekBarChangeListener listener;

    /**
     * Package-private; callers get instances from SdkBizDataApi.trackSeekBar.
     */
    SeekBarTrackingListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (null != listener) {
            listener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (null != listener) {
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The report runs before forwarding, and it runs even when no listener is wrapped.
        SdkBizDataApi.trackViewOnClick(seekBar);
        if (null != listener) {
            listener.onStopTrackingTouch(seekBar);
        }
    }
}

/*
 * VideoView subclass whose shorter constructors pass null attributes and style 0 to the full
 * constructor. The completion-listener override only delegates to VideoView.
 */
package com.example.insai.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * description: 自定义videoview
 */
public class SportVideoView extends VideoView {

    public SportVideoView(Context context) {
        this(context, null);
    }

    public SportVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SportVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        super.setOnCompletionListener(l);
    }
}

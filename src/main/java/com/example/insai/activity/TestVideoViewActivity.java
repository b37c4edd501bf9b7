/*
 * Plays one downloaded exercise clip for practice, with the screen kept on. The SportInfo passed
 * under the Intent extra "sportInfo" supplies both the title and the clip's file name, and the
 * file is looked up in the game9666 folder of external storage. Completion and playback errors are
 * only reported by toast. Pausing the activity pauses the clip, and nothing here records a score.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.insai.R;
import com.example.insai.bean.SportInfo;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;

/**
 * 试练一个视频动作（SportListActivity 的"训练"）：播放已下载的 /game9666/<gif 文件名>，不计分、不上传
 */
public class TestVideoViewActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private VideoView videoView;
    private SportInfo sportInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_videoview);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        // Keeps the display from timing out while the clip plays, for as long as this window is
        // shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The extra must be present, because the title and the video path below both dereference
        // it; if it is missing, onCreate throws NullPointerException.
        sportInfo = (SportInfo) getIntent().getSerializableExtra("sportInfo");

        findViewById(R.id.rl_testvideo_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 名字的前三个字符是编号
        ((TextView) findViewById(R.id.tv_testvideo_title)).setText(sportInfo.getName().substring(3));

        videoView = (VideoView) findViewById(R.id.videoView_testvideo);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        String gif = sportInfo.getGif();
        // Only the text after the last slash of the gif address is used, so ".../clips/a12.mp4"
        // becomes <external storage>/game9666/a12.mp4. If there is no slash, lastIndexOf returns
        // -1 and the whole string is kept.
        videoView.setVideoPath(Environment.getExternalStorageDirectory() + "/game9666/" + gif.substring(gif.lastIndexOf("/") + 1));
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        T.toast("播放完成");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        T.toast("视频播放失败，请重新下载此动作");
        // Returning true marks the error as handled, so VideoView does not go on to call
        // onCompletion after a failure.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing here resumes playback on return, so the user restarts the clip with the
        // MediaController.
        videoView.pause();
    }
}

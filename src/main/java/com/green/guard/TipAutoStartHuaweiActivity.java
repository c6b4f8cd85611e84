/*
 * Same guide screen as the general auto-start tip, but fixed to the app_auto_start clip and its
 * dedicated layout with no device check. Preparation, completion and replay go to the same
 * listener classes, and onResume restarts playback each time the screen returns.
 */
package com.green.guard;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class TipAutoStartHuaweiActivity extends AppCompatActivity {
    public VideoView videoView;
    public ImageView playButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉应用程序窗口的标题栏

        // The URI can be built before the layout is set because it needs only the package name and
        // the raw resource id.
        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.app_auto_start);

        // 设置自定义的无标题栏布局
        setContentView(R.layout.tip_auto_start_huawei_layout); // 加载Activity的布局

        // 设置按钮的字体颜色和背景颜色
        Button btn_exit = findViewById(R.id.btn_exit);
        btn_exit.setTextColor(Color.WHITE);
        btn_exit.setBackgroundColor(Color.argb(255, 71, 197, 147));
        btn_exit.setOnClickListener(new ExitClickListener(this));

        videoView = findViewById(R.id.videoView);
        View cover = findViewById(R.id.top_video_view);
        playButton = findViewById(R.id.playButton);
        videoView.setVideoURI(videoUri);

        // 设置视频预处理监听器
        videoView.setOnPreparedListener(new VideoPreparedListener(cover));

        // 监听视频播放完成，显示播放按钮
        videoView.setOnCompletionListener(new VideoCompletionListener(this));

        videoView.start();
        playButton.setVisibility(View.GONE);

        FrameLayout linearLayout_viewVideo = findViewById(R.id.linearLayout_viewVideo);
        linearLayout_viewVideo.setOnClickListener(new VideoReplayClickListener(this, videoUri));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Also runs just after onCreate, so the first resume stops the playback started there
        // before calling start again.
        videoView.stopPlayback();
        videoView.start();
        playButton.setVisibility(View.GONE);
    }

}

/*
 * Plays a guide video with an exit button. onCreate picks layout and clip by device maker or
 * brand: a match on the first listed name gets a dedicated layout and the app_auto_start clip, and
 * every other device gets the default layout and guide_auto_start. Preparation, completion and
 * replay go to VideoPreparedListener, VideoCompletionListener and VideoReplayClickListener, and
 * onResume restarts playback each time the screen returns.
 */
package com.green.guard;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class TipAutoStartActivity  extends AppCompatActivity {
    public VideoView videoView;
    public ImageView playButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, which is why every
        // setContentView below follows it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉应用程序窗口的标题栏

        // 视频的资源 ID
        int videoId = R.raw.guide_auto_start;

        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        // Comparing both fields case-insensitively also matches devices where only one of
        // MANUFACTURER or BRAND carries the name.
        if ("huawei".equalsIgnoreCase(manufacturer) || "huawei".equalsIgnoreCase(brand)) {
            setContentView(R.layout.tip_auto_start_huawei_layout);
            videoId = R.raw.app_auto_start;
        } else if ("vivo".equalsIgnoreCase(manufacturer) || "vivo".equalsIgnoreCase(brand)) {
            setContentView(R.layout.tip_auto_start_layout); // 加载Activity的布局
        }else{
            // 设置自定义的无标题栏布局
            setContentView(R.layout.tip_auto_start_layout); // 加载Activity的布局
        }
        // An android.resource URI built from the package name and numeric raw id lets VideoView
        // load the bundled clip.
        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + videoId);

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

        // start may be called before the view is prepared; VideoView begins playback once
        // preparation finishes.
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

        // onResume also runs right after onCreate, so on first showing it stops the playback
        // onCreate just started before calling start again.
        videoView.stopPlayback();
        videoView.start();
        playButton.setVisibility(View.GONE);
    }

}

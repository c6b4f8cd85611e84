/*
 * Shows a device-specific guide video. onCreate maps maker or brand to one of four raw clips,
 * loads a fixed layout, and wires the exit button, cover view and play button. Unlike the
 * auto-start tips it keeps its views in locals, passes them directly to ShowPlayButtonListener and
 * VideoPlayClickListener, and has no onResume restart.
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

public class TipAuxiliaryStartActivity  extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉应用程序窗口的标题栏

        // 按品牌选择视频的资源 ID
        int videoId;

        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        // The checks run in order and each compares both fields case-insensitively, so the first
        // listed match wins.
        if ("oppo".equalsIgnoreCase(manufacturer) || "oppo".equalsIgnoreCase(brand)) {
            videoId = R.raw.guide_aux_oppo;
        } else if ("vivo".equalsIgnoreCase(manufacturer) || "vivo".equalsIgnoreCase(brand)) {
            videoId = R.raw.guide_aux_vivo;
        } else if ("xiaomi".equalsIgnoreCase(manufacturer) || "xiaomi".equalsIgnoreCase(brand)) {
            videoId = R.raw.guide_aux_xiaomi;
        } else if ("huawei".equalsIgnoreCase(manufacturer) || "huawei".equalsIgnoreCase(brand)) {
            videoId = R.raw.guide_aux_huawei;
        }else{
            // Any unmatched maker, including an empty one, gets the same clip as the second
            // branch.
            videoId = R.raw.guide_aux_vivo;
        }

        // 设置自定义的无标题栏布局
        setContentView(R.layout.tip_auxiliary_start_layout); // 加载Activity的布局

        // 设置按钮的字体颜色和背景颜色
        Button btn_exit = findViewById(R.id.btn_exit);
        btn_exit.setTextColor(Color.WHITE);
        btn_exit.setBackgroundColor(Color.argb(255, 71, 197, 147));
        btn_exit.setOnClickListener(new ExitClickListener(this));

        // The views are held only in locals; the listeners below receive whichever of them they
        // need directly.
        VideoView videoView = findViewById(R.id.videoView);
        View cover = findViewById(R.id.top_video_view);
        ImageView playButton = findViewById(R.id.playButton);

        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + videoId);

        videoView.setVideoURI(videoUri);

        // 设置视频预处理监听器
        videoView.setOnPreparedListener(new VideoPreparedListener(cover));

        // 监听视频播放完成，显示播放按钮
        videoView.setOnCompletionListener(new ShowPlayButtonListener(playButton));

        // Playback is requested before preparation completes; the play button stays hidden until
        // ShowPlayButtonListener, which holds it, is called on completion.
        videoView.start();
        playButton.setVisibility(View.GONE);

        FrameLayout linearLayout_viewVideo = findViewById(R.id.linearLayout_viewVideo);
        // The click listener gets the clip URI chosen above, so a replay uses the same
        // device-specific video.
        linearLayout_viewVideo.setOnClickListener(new VideoPlayClickListener(videoView, playButton, videoUri));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

}

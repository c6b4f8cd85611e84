/*
 * Shows the newest lines of the app's log, newest first: onCreate reads app_log.txt from internal
 * files into memory, appends up to 300 lines in reverse order to a TextView, and lets a back text
 * view and the toolbar home item close the screen.
 */
package com.green.guard;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ShowLogActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // 显示左上角的 ActionBar 和返回按钮
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        super.onCreate(savedInstanceState);

        // 启用边缘到边缘显示
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_show_log);

        TextView t = findViewById(R.id.log_content);
        // 定义日志文件的路径
        String filePath = getFilesDir() + "/app_log.txt";

        // 定义要显示的日志内容
        StringBuilder s = new StringBuilder();
        // 使用文件流读取日志内容，倒序显示最近的 300 行
        List<String> lines = new ArrayList<>();
        // A missing or unreadable file raises IOException, which leaves the builder empty and the
        // view blank.
        try (InputStream inputStream = Files.newInputStream(new File(filePath).toPath());
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            // Every line is buffered first because the reverse walk needs the end of the file, so
            // the whole file sits in memory however large it is.
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            int count = 0;
            for (int i = lines.size() - 1; i >= 0; i--) {
                if (++count > 300) {
                    break;
                }
                s.append(lines.get(i)).append("\n");
            }
            lines.clear();
        } catch (IOException e) {
            lines.clear();
            e.printStackTrace();
        }

        // 将读取到的日志内容显示到 TextView 中
        t.setText(!s.toString().isEmpty() ? s.toString() : "");

        //返回
        TextView txt_back = findViewById(R.id.txt_back);
        txt_back.setOnClickListener(new ExitClickListener(this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if ((item.getItemId() == android.R.id.home)){
            finish();
        }
        return true;
    }
}

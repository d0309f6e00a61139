package com.garridex.xiaoshi.recorder.ui.record;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.recorder.ui.BaseActivity;
import com.garridex.xiaoshi.utils.ExceptionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 从手机导入视频：列出媒体库里的视频，点一个进入 VideoPlayerActivity 预览，
 * 预览页确定后加入已选列表并关掉本页和拍摄页。
 */
public class ImportVideoActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private final List<String> paths = new ArrayList<>();
    private final List<Long> durations = new ArrayList<>();
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_video);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(R.string.import_video_title);
        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setEmptyView(findViewById(R.id.empty));
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        queryVideos();
        gridview.setAdapter(new VideoAdapter());
        gridview.setOnItemClickListener(this);
    }

    private void queryVideos() {
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                if (path == null) {
                    continue;
                }
                int index = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                paths.add(path);
                durations.add(index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index));
            }
        } catch (Exception e) {
            ExceptionUtils.getException(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("path", paths.get(position));
        startActivity(intent);
    }

    private class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_local_album, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                convertView.findViewById(R.id.check).setVisibility(View.GONE);
            }
            SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.image);
            TextView duration = (TextView) convertView.findViewById(R.id.duration);
            image.setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(image.getController())
                    .setImageRequest(ImageRequestBuilder
                            .newBuilderWithSource(Uri.fromFile(new File(paths.get(position))))
                            .setResizeOptions(new ResizeOptions(cellSize, cellSize)).build())
                    .build());
            long s = durations.get(position) / 1000;
            duration.setText(String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60));
            return convertView;
        }
    }
}

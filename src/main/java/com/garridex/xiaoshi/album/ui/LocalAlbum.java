/*
 * Builds a three-column grid of media-store images, newest first, optionally merged with videos
 * and preceded by a camera cell. Picks stay in a local list until commit() writes them to the
 * shared LocalImageHelper list. A tap toggles an image within the limit, opens the camera, or
 * hands a video to the player page. commit() runs before every exit that reports RESULT_OK, while
 * back reports RESULT_CANCELED. photoUri links startCamera to onActivityResult and survives
 * recreation through the saved state.
 */
package com.garridex.xiaoshi.album.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.common.LocalImageHelper.LocalFile;
import com.garridex.xiaoshi.recorder.ui.record.VideoPlayerActivity;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 本地相册：列出媒体库里的图片（extra all 为 true 时也列出视频），勾选后点“完成”，
 * 结果写进 LocalImageHelper 的已选列表，再 setResult(RESULT_OK) 返回。
 * <ul>
 * <li>TOTALCOUNT：图片最多几张（含之前已选的）；为 1 时是单选，选中的一张追加到已选列表末尾。</li>
 * <li>takepic：网格首格为“拍照”，拍完直接返回。</li>
 * <li>点视频进入 VideoPlayerActivity 预览，确定后由它把视频加入已选列表并关掉本页。</li>
 * </ul>
 * 调用方只在已有视频时才放 extra video（有的放 true，有的放 false），所以是否列出视频只看 all。
 */
public class LocalAlbum extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request code passed to startCamera and matched in onActivityResult; results with any other
     * code are ignored.
     */
    private static final int REQUEST_CAMERA = 1;

    private GridView gridview;
    private TextView finish;
    private final List<Item> items = new ArrayList<>();
    /** 本次的勾选，点“完成”才写回 LocalImageHelper */
    private final List<LocalFile> checked = new ArrayList<>();
    private boolean takepic;
    /**
     * True exactly when totalCount is 1; totalCount limits pictures only, and videos never count
     * toward it.
     */
    private boolean single;
    private int totalCount;
    /**
     * Side of a square cell in pixels, a third of the screen width: on a 1080-pixel-wide screen
     * each cell is 360 by 360, and Fresco decodes thumbnails at that size.
     */
    private int cellSize;
    /**
     * Media-store row created for the pending camera shot; null when no shot is pending.
     */
    private Uri photoUri;
    private AlbumAdapter adapter;

    /** 网格的一格：拍照格（file 为 null）、图片或视频（path 为视频文件） */
    private static class Item {
        LocalFile file;
        String path;
        /**
         * DATE_ADDED value used only for sorting; 0 when the column is missing or empty.
         */
        long date;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_album);
        Intent intent = getIntent();
        takepic = intent.getBooleanExtra("takepic", false);
        // A missing extra gives 9; zero or negative values are raised to 1, which turns on single
        // mode.
        totalCount = Math.max(1, intent.getIntExtra("TOTALCOUNT", 9));
        single = totalCount == 1;
        // Restores the pending camera row after recreation, so onActivityResult can still add or
        // delete it.
        if (savedInstanceState != null && savedInstanceState.getString("photoUri") != null) {
            photoUri = Uri.parse(savedInstanceState.getString("photoUri"));
        }
        // Multi-select starts from everything already picked, videos included, because commit
        // replaces the whole shared list; single mode starts empty because commit appends.
        if (!single) {
            checked.addAll(LocalImageHelper.getInstance().getCheckedItems());
        }
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.album_title);
        finish = (TextView) findViewById(R.id.finish);
        finish.setOnClickListener(this);
        gridview = (GridView) findViewById(R.id.gridview);
        gridview.setEmptyView(findViewById(R.id.empty));
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;

        if (takepic) {
            // Added before the media are sorted, so the camera cell always stays at position 0.
            items.add(new Item());
        }
        List<Item> media = queryImages();
        if (intent.getBooleanExtra("all", false)) {
            media.addAll(queryVideos());
        }
        // 图片和视频合在一起按加入时间从新到旧排
        Collections.sort(media, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                // Newest first; items with equal dates keep their query order because
                // Collections.sort is stable.
                return Long.compare(b.date, a.date);
            }
        });
        items.addAll(media);
        adapter = new AlbumAdapter();
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(this);
        updateFinish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoUri != null) {
            outState.putString("photoUri", photoUri.toString());
        }
    }

    private List<Item> queryImages() {
        List<Item> list = new ArrayList<>();
        Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = getContentResolver().query(base, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                Item item = new Item();
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String uri = ContentUris.withAppendedId(base, id).toString();
                item.file = new LocalFile(uri, uri, null);
                item.date = getLong(cursor, MediaStore.Images.Media.DATE_ADDED);
                list.add(item);
            }
        } catch (Exception e) {
            ExceptionUtils.getException(e);
        }
        return list;
    }

    private List<Item> queryVideos() {
        List<Item> list = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DURATION};
        try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                Item item = new Item();
                item.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                if (item.path == null) {
                    continue;
                }
                String uri = Uri.fromFile(new File(item.path)).toString();
                item.file = new LocalFile(uri, uri, (int) getLong(cursor, MediaStore.Video.Media.DURATION));
                item.date = getLong(cursor, MediaStore.Video.Media.DATE_ADDED);
                list.add(item);
            }
        } catch (Exception e) {
            ExceptionUtils.getException(e);
        }
        return list;
    }

    /** 没有这一列或为空时取 0 */
    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.finish:
                // commit runs before finish so that the caller, reading the shared list when the
                // result arrives, sees the picks.
                commit();
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Local toggles are discarded; the shared list keeps whatever an earlier commit wrote.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Item item = items.get(position);
        if (item.file == null) {
            // In multi mode the camera is refused once the picture limit is reached, for example
            // nine pictures with a limit of nine; single mode always allows it because the new
            // shot replaces the pick.
            if (!single && pictureCount() >= totalCount) {
                XiaoshiApplication.Otoast(getString(R.string.album_max, totalCount));
                return;
            }
            // A null return, from no camera app or no media row, leaves photoUri null, so no later
            // result is acted on.
            photoUri = startCamera(this, REQUEST_CAMERA);
        } else if (item.file.getDuration() != null) {
            // 先保存已勾的图片，视频由播放页确认后加入
            commit();
            // RESULT_OK is set here because the picks are already committed and the player page
            // closes this screen without it returning through onClick.
            setResult(RESULT_OK);
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            intent.putExtra("path", item.path);
            startActivity(intent);
        } else {
            // A checked image is unchecked, even above the limit; otherwise single mode replaces
            // the old pick, and multi mode refuses a new pick past the limit.
            int index = indexOf(item.file.getOriginalUri());
            if (index >= 0) {
                checked.remove(index);
            } else if (single) {
                checked.clear();
                checked.add(item.file);
            } else if (pictureCount() >= totalCount) {
                XiaoshiApplication.Otoast(getString(R.string.album_max, totalCount));
                return;
            } else {
                checked.add(item.file);
            }
            adapter.notifyDataSetChanged();
            updateFinish();
        }
    }

    /**
     * 用系统相机拍一张照片，存进媒体库新建的一行；返回那一行的地址，没有相机时提示并返回 null。
     * 录像页的拍照也用它。
     */
    public static Uri startCamera(Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No activity can handle the capture intent, so no row is inserted.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            XiaoshiApplication.Otoast(activity.getString(R.string.album_no_camera));
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, Utils.getPhotoFileName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = null;
        try {
            // The row is inserted before launch so the camera writes into a media-store entry;
            // callers keep the returned URI to add the shot on success or delete the row on
            // cancel.
            uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            ExceptionUtils.getException(e);
        }
        if (uri == null) {
            XiaoshiApplication.Otoast(activity.getString(R.string.album_no_storage));
            return null;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
        return uri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and any result arriving with no pending row.
        if (requestCode != REQUEST_CAMERA || photoUri == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            String uri = photoUri.toString();
            if (single) {
                checked.clear();
            }
            // No limit check here, because the camera cell checked the count before launching; the
            // shot is then committed and the page closes at once.
            checked.add(new LocalFile(uri, uri, null));
            commit();
            setResult(RESULT_OK);
            finish();
        } else {
            // 没拍成，删掉预先建的空行
            try {
                getContentResolver().delete(photoUri, null, null);
            } catch (Exception e) {
                ExceptionUtils.getException(e);
            }
        }
        // Cleared in both branches so a repeated result cannot add or delete the row twice.
        photoUri = null;
    }

    /** 把本次勾选写回：多选时整体替换，单选时追加到末尾 */
    private void commit() {
        List<LocalFile> list = LocalImageHelper.getInstance().getCheckedItems();
        if (single) {
            for (LocalFile file : checked) {
                // Walks backwards so removals do not shift indexes still to be checked; an older
                // copy of the same URI is removed before appending, so a re-picked item moves to
                // the end, for example [A, B] with A picked gives [B, A].
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).getOriginalUri().equals(file.getOriginalUri())) {
                        list.remove(i);
                    }
                }
                list.add(file);
            }
            // Cleared so a second commit in single mode does not append the same pick again.
            checked.clear();
        } else {
            list.clear();
            // Replacing the whole list drops shared entries that were unchecked on this screen.
            list.addAll(checked);
        }
    }

    private int indexOf(String uri) {
        for (int i = 0; i < checked.size(); i++) {
            if (checked.get(i).getOriginalUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts only entries with a null duration, so videos in the list never use up the picture
     * limit.
     */
    private int pictureCount() {
        int count = 0;
        for (LocalFile file : checked) {
            if (file.getDuration() == null) {
                count++;
            }
        }
        return count;
    }

    private void updateFinish() {
        // Multi mode shows the picture count against the limit; single mode shows 0 or 1 against
        // 1.
        int count = single ? checked.size() : pictureCount();
        finish.setText(getString(R.string.album_finish, count, totalCount));
    }

    /**
     * Truncates to whole seconds: 125400 ms is 125 s and shows as 02:05, and an hour shows as
     * 60:00.
     */
    private static String formatDuration(int ms) {
        int s = ms / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
    }

    private class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_local_album, parent, false);
                // The square size is set only on new cells; recycled cells keep it.
                convertView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            }
            SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.image);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
            TextView duration = (TextView) convertView.findViewById(R.id.duration);
            Item item = items.get(position);
            if (item.file == null) {
                // The camera cell reuses the duration label for its caption and hides the
                // checkbox.
                image.setImageURI(Uri.parse("res:///" + R.mipmap.album_camera));
                check.setVisibility(View.GONE);
                duration.setVisibility(View.VISIBLE);
                duration.setText(R.string.album_take);
                return convertView;
            }
            // setOldController lets the recycled drawee reuse its controller, and the resize keeps
            // decoded bitmaps at cell size.
            image.setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(image.getController())
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.file.getThumbnailUri()))
                            .setResizeOptions(new ResizeOptions(cellSize, cellSize)).build())
                    .build());
            // Videos show their length instead of a checkbox because they are picked through the
            // player page.
            if (item.file.getDuration() != null) {
                check.setVisibility(View.GONE);
                duration.setVisibility(View.VISIBLE);
                duration.setText(formatDuration(item.file.getDuration()));
            } else {
                check.setVisibility(View.VISIBLE);
                // The checked state is read from the local list on every bind because recycled
                // views keep their old state.
                check.setChecked(indexOf(item.file.getOriginalUri()) >= 0);
                duration.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}

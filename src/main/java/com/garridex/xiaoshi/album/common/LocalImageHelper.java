package com.garridex.xiaoshi.album.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册与录像共用的已选列表（单例）。页面从相册或录像返回后读取 getCheckedItems()，
 * 删除条目时直接改这个列表。
 */
public class LocalImageHelper {
    private static LocalImageHelper instance;

    private final List<LocalFile> checkedItems = new ArrayList<>();
    private boolean resultOk;

    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized LocalImageHelper getInstance() {
        if (instance == null) {
            instance = new LocalImageHelper();
        }
        return instance;
    }

    /** 已选的图片和视频，按选择先后排列；返回的就是内部列表 */
    public List<LocalFile> getCheckedItems() {
        return checkedItems;
    }

    /**
     * Empties the shared list in place, so every holder of that list sees it empty.
     */
    public void clear() {
        checkedItems.clear();
        resultOk = false;
    }

    /** 调用方收下了这次选择（只作记录） */
    public void setResultOk(boolean ok) {
        resultOk = ok;
    }

    /**
     * 把录好或导入的视频加入已选列表：原始地址为 file:// 路径，另存一张首帧缩略图，
     * 时长取自文件（读不出时为 0）。同一文件只加一次。
     */
    public void addvideo(String path) {
        // Duplicates are found by comparing this URI string with each entry's original URI.
        String uri = Uri.fromFile(new File(path)).toString();
        for (LocalFile file : checkedItems) {
            if (uri.equals(file.getOriginalUri())) {
                return;
            }
        }
        Context context = XiaoshiApplication.getInstance();
        checkedItems.add(new LocalFile(uri, saveThumbnail(context, path), readDuration(path)));
    }

    private static int readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata value is a millisecond string; a missing value, unparsable text or a
            // file the retriever cannot open all give 0.
            return ms == null ? 0 : Integer.parseInt(ms);
        } catch (Exception e) {
            return 0;
        } finally {
            // Released in finally so the retriever is freed on every path, the early returns
            // included.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** 缩略图必须有：调用方靠它区分视频和图片。取不到首帧时用一张黑色占位图 */
    private static String saveThumbnail(Context context, String path) {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (Exception e) {
            ExceptionUtils.getException(e);
        }
        if (bitmap == null) {
            // The placeholder is 320 by 320 pixels of black, so a video with no decodable frame
            // still gets a thumbnail file.
            bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.RGB_565);
            bitmap.eraseColor(Color.BLACK);
        }
        // The name comes only from the video's file name: clip.mp4 gives THUMB_clip.mp4.jpg in the
        // picture cache directory.
        File file = new File(Utils.getPicCachePath(context),
                "THUMB_" + new File(path).getName() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 85; a failed write is logged through ExceptionUtils.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (Exception e) {
            ExceptionUtils.getException(e);
        }
        return Uri.fromFile(file).toString();
    }

    /** 一张图片或一段视频；duration 只有视频才有（毫秒） */
    public static class LocalFile {
        private String originalUri;
        private String thumbnailUri;
        private Integer duration;

        public LocalFile(String originalUri, String thumbnailUri, Integer duration) {
            this.originalUri = originalUri;
            this.thumbnailUri = thumbnailUri;
            this.duration = duration;
        }

        /** 图片为 content:// 媒体库地址，拍照和视频为 file:// 地址 */
        public String getOriginalUri() {
            return originalUri;
        }

        public String getThumbnailUri() {
            return thumbnailUri;
        }

        /** 图片为 null */
        public Integer getDuration() {
            return duration;
        }
    }
}

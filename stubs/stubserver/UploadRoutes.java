// Part of the stand-in server (stubserver), a replacement for the app's own server written for
// this project: file upload (the app's HttpManager.uploadUrl, path /upload) and the files served back.
// Every file part of a multipart body is kept in memory and answered as a media object
//   {type: 1 image | 2 audio | 3 video, fname: the part's file name, url, thumbnail, duration}
// where url (and thumbnail) are paths relative to the server, such as upload/files/7/0.jpg, that
// HttpManager.geturl turns into full addresses; a GET of that path gives the file back.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class UploadRoutes {

    static final String FILES = "/upload/files/";

    /** path below FILES -> file */
    private static final Map<String, Raw> STORED = new HashMap<>();
    private static int nextId = 1;

    private UploadRoutes() {
    }

    static void install() {
        StubServer.route("/upload", UploadRoutes::upload);
        StubServer.route(FILES, UploadRoutes::file);
    }

    /** Multipart files; the text field "type" ("1" image, "3" audio or video) is a hint. */
    private static Object upload(Req req) throws Refused {
        if (req.files.isEmpty()) {
            throw new Refused("没有上传文件");
        }
        String hint = req.str("type");
        List<Object> medias = new ArrayList<>();
        for (Req.Part part : req.files) {
            String fname = safeName(part.filename);
            int type = mediaType(fname, part.contentType, hint);
            String dir = Integer.toString(nextId++);
            String key = dir + "/" + fname;
            STORED.put(key, new Raw(contentType(fname, part.contentType), part.bytes));
            String url = FILES.substring(1) + key;
            Map<String, Object> media = new LinkedHashMap<>();
            media.put("type", type);
            media.put("fname", fname);
            media.put("url", url);
            if (type == 3) {
                STORED.put(dir + "/cover.png", new Raw("image/png", Png.videoCover()));
                media.put("thumbnail", FILES.substring(1) + dir + "/cover.png");
            } else {
                media.put("thumbnail", type == 1 ? url : "");
            }
            media.put("duration", type == 1 ? "" : duration(fname, part.bytes));
            StubServer.log("stored " + url + " (" + part.bytes.length + " bytes)");
            medias.add(media);
        }
        return medias;
    }

    private static Object file(Req req) {
        Raw raw = STORED.get(req.path.substring(FILES.length()));
        if (raw == null) {
            return new Raw(404, "text/plain; charset=utf-8", "not found".getBytes());
        }
        return raw;
    }

    private static String safeName(String filename) {
        String name = filename == null ? "" : filename.replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return name.isEmpty() || name.startsWith(".") ? "file" + name : name;
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static int mediaType(String fname, String contentType, String hint) {
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        String ext = extension(fname);
        if (type.startsWith("audio/") || ext.matches("mp3|amr|aac|m4a|wav|ogg")) {
            return 2;
        }
        if (type.startsWith("video/") || ext.matches("mp4|3gp|mov|avi|mkv|webm")) {
            return 3;
        }
        if (type.startsWith("image/") || ext.matches("jpg|jpeg|png|gif|webp|bmp")) {
            return 1;
        }
        return "3".equals(hint) ? 3 : 1;
    }

    private static String contentType(String fname, String sent) {
        switch (extension(fname)) {
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "mp3": return "audio/mpeg";
            case "amr": return "audio/amr";
            case "aac": return "audio/aac";
            case "m4a": return "audio/mp4";
            case "wav": return "audio/wav";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            default: return sent == null ? "application/octet-stream" : sent;
        }
    }

    /** "mm:ss" read from an MP4 (mvhd box) or an MP3 (first frame's bit rate); "00:00" if unknown. */
    private static String duration(String fname, byte[] data) {
        long seconds = 0;
        String ext = extension(fname);
        if (ext.matches("mp4|m4a|3gp|mov")) {
            seconds = mp4Seconds(data);
        } else if (ext.equals("mp3")) {
            seconds = mp3Seconds(data);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    private static long mp4Seconds(byte[] d) {
        for (int i = 4; i + 24 < d.length; i++) {
            if (d[i] == 'm' && d[i + 1] == 'v' && d[i + 2] == 'h' && d[i + 3] == 'd') {
                int version = d[i + 4];
                int p = i + 8 + (version == 1 ? 16 : 8);
                if (p + (version == 1 ? 12 : 8) > d.length) {
                    return 0;
                }
                long scale = u32(d, p);
                long length = version == 1 ? (u32(d, p + 4) << 32) | u32(d, p + 8) : u32(d, p + 4);
                return scale == 0 ? 0 : Math.round((double) length / scale);
            }
        }
        return 0;
    }

    private static long mp3Seconds(byte[] d) {
        int start = 0;
        if (d.length > 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
            start = 10 + ((d[6] & 0x7F) << 21 | (d[7] & 0x7F) << 14 | (d[8] & 0x7F) << 7 | (d[9] & 0x7F));
        }
        int[] v1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
        int[] v2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
        for (int i = start; i + 3 < d.length; i++) {
            if ((d[i] & 0xFF) == 0xFF && (d[i + 1] & 0xE6) == 0xE2) { // sync, layer III
                boolean mpeg1 = (d[i + 1] & 0x18) == 0x18;
                int kbps = (mpeg1 ? v1 : v2)[(d[i + 2] >> 4) & 0x0F];
                return kbps == 0 ? 0 : Math.round((d.length - i) * 8.0 / (kbps * 1000.0));
            }
        }
        return 0;
    }

    private static long u32(byte[] d, int p) {
        return ((long) (d[p] & 0xFF) << 24) | ((d[p + 1] & 0xFF) << 16) | ((d[p + 2] & 0xFF) << 8) | (d[p + 3] & 0xFF);
    }
}

/*
 * Stores Serializable objects on disk, one file per key, in an "ACache" folder under the app's
 * internal cache directory. get builds a new instance on every call and creates the folder. put,
 * getAsObject and remove then reach the same file by key, so a read returns what the last put
 * wrote.
 */
package com.garridex.xiaoshi.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象缓存：每个 key 一个文件，放在应用缓存目录下。
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, Serializable value) {
        // The key is used as the file name as given. A failed write is only logged, so the caller
        // gets no signal.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            ExceptionUtils.getException(e);
        }
    }

    public Object getAsObject(String key) {
        File file = new File(dir, key);
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            // Read and class errors also give null, the same as a missing key, so null can't tell
            // them apart.
            ExceptionUtils.getException(e);
            return null;
        }
    }

    public boolean remove(String key) {
        return new File(dir, key).delete();
    }
}

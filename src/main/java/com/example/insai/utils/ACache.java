/*
 * Stores strings as one file per key in an ACache folder inside the app cache directory, naming
 * each file by Util.getMd5 of the key. A write puts the deadline line first, then the value. A
 * read parses that line, then either deletes the file and returns null once the deadline has
 * passed, or returns the rest. A single shared instance is created lazily, and its reads, writes
 * and removals all synchronize on it.
 */
package com.example.insai.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * 文件缓存：每个键一个文件，首行是过期时间（毫秒，0 表示不过期），其余是内容。
 * 过期的条目读取时即删除并当作没有。
 */
public class ACache {
    private static ACache instance;
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static synchronized ACache get(Context ctx) {
        if (instance == null) {
            // The folder is found through the application context, so the singleton keeps no
            // reference to the calling component.
            instance = new ACache(new File(ctx.getApplicationContext().getCacheDir(), "ACache"));
        }
        return instance;
    }

    private File file(String key) {
        return new File(cacheDir, Util.getMd5(key));
    }

    /** 不过期 */
    public void put(String key, String value) {
        write(key, value, 0);
    }

    /** saveTime 秒后过期 */
    public void put(String key, String value, int saveTime) {
        // The deadline is in epoch milliseconds. The 1000L makes the product a long, so 3600
        // seconds becomes now plus 3,600,000 ms without int overflow even for large saveTime.
        write(key, value, System.currentTimeMillis() + saveTime * 1000L);
    }

    private synchronized void write(String key, String value, long deadline) {
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file(key)), StandardCharsets.UTF_8);
            // A deadline of 0 never expires, because the read only tests deadlines that are not 0.
            out.write(deadline + "\n");
            // A null value is stored as empty text, so it reads back as an empty string, not as
            // null.
            out.write(value == null ? "" : value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 没有或已过期返回 null */
    public synchronized String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8));
            // If the file has no first line, or that line is not a number, this throws; the catch
            // then returns null and leaves the file in place.
            long deadline = Long.parseLong(in.readLine().trim());
            if (deadline != 0 && System.currentTimeMillis() > deadline) {
                // The reader is closed before the delete so the file is no longer open when it is
                // removed.
                in.close();
                in = null;
                f.delete();
                return null;
            }
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            // The value keeps its line breaks because it is read as raw characters, not line by
            // line.
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 删除成功返回 true */
    public synchronized boolean remove(String key) {
        // Returns false both when no file exists for the key and when the delete fails.
        return file(key).delete();
    }
}

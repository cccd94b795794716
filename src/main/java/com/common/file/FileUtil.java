package com.common.file;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Small text files that the sibling apps share (the last position, the language, the login and
 * the like), kept in one data folder on the external storage that all of them can read.
 */
public class FileUtil {

    public static final String FOLDER = ".synoria_common";

    public static File getFile(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    /** Contents of the named file; throws when it cannot be read. */
    public static StringBuilder readString(String name) throws IOException {
        StringBuilder sb = new StringBuilder();
        Reader reader = new InputStreamReader(new FileInputStream(getFile(name)), "UTF-8");
        try {
            char[] buf = new char[1024];
            int n;
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
        } finally {
            reader.close();
        }
        return sb;
    }

    /** Replaces the named file's contents. */
    public static void writeString(String content, String name) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(getFile(name), false), "UTF-8");
        try {
            writer.write(content == null ? "" : content);
        } finally {
            writer.close();
        }
    }
}

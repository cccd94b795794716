package com.synoria.worldlist.cityinfo;

import com.synoria.utils.SynoriaApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * File and folder work for the map data: copying a map folder to another storage, moving unpacked
 * files into place and deleting files and folders.
 */
public class FileUtils {

    /** Told how a copyMap run ended. */
    public interface CopyMapCallBack {
        void copySuccess();

        void copyCancel();
    }

    /** Copies one file over another, making the target's folder when needed. */
    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        com.synoria.utils.FileUtils.copy(new FileInputStream(source), target);
    }

    /**
     * Copies everything under the folder sourcePath into targetPath. The copy stops and the
     * callback hears copyCancel as soon as SynoriaApplication.isChangeStoragePosition is cleared;
     * a finished copy reports copySuccess. The flag is raised here, as the caller raises it only
     * after starting the copy's thread.
     */
    public static void copyMap(String sourcePath, String targetPath, CopyMapCallBack callBack) throws IOException {
        SynoriaApplication.isChangeStoragePosition = true;
        boolean done = copyFolder(new File(sourcePath), new File(targetPath));
        if (callBack != null) {
            if (done) {
                callBack.copySuccess();
            } else {
                callBack.copyCancel();
            }
        }
    }

    private static boolean copyFolder(File source, File target) throws IOException {
        if (!target.exists() && !target.mkdirs()) {
            throw new IOException("cannot make " + target);
        }
        File[] files = source.listFiles();
        if (files == null) {
            return true;
        }
        for (File file : files) {
            if (!SynoriaApplication.isChangeStoragePosition) {
                return false;
            }
            File to = new File(target, file.getName());
            if (file.isDirectory()) {
                if (!copyFolder(file, to)) {
                    return false;
                }
            } else {
                copyFile(file, to);
            }
        }
        return true;
    }

    /**
     * Moves everything under the folder sourcePath into targetPath, replacing files of the same
     * name, and removes sourcePath.
     */
    public static void cutDirectiory(String sourcePath, String targetPath) {
        File source = new File(sourcePath);
        File target = new File(targetPath);
        if (!target.exists()) {
            target.mkdirs();
        }
        File[] files = source.listFiles();
        if (files != null) {
            for (File file : files) {
                File to = new File(target, file.getName());
                if (file.isDirectory()) {
                    cutDirectiory(file.getAbsolutePath(), to.getAbsolutePath());
                } else {
                    if (to.exists()) {
                        to.delete();
                    }
                    if (!file.renameTo(to)) {
                        try {
                            copyFile(file, to);
                            file.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        deleteDirectory(sourcePath);
    }

    /** Deletes one file; true when it is gone afterwards. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return !file.exists();
    }

    /** Deletes a folder with everything under it; true when it is gone afterwards. */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                boolean ok = file.isDirectory() ? deleteDirectory(file.getAbsolutePath()) : file.delete();
                if (!ok) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}

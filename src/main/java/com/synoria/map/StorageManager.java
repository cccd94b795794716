/*
 * Builds three parallel static arrays (display labels, mount paths and free-space strings) plus
 * count, describing the storage volumes. determineStorageOptions is the entry point: from API 14
 * it asks the platform storage service, through reflection, for its volume list; if that is not
 * tried or throws, it falls back to parsing /proc/mounts and vold.fstab, keeping the mount points
 * listed in both that exist as writable directories. Internal entries come first and removable
 * ones after, so index i of labels, paths and sizes describes one volume. The results live in
 * static fields shared by all callers and are overwritten by each completed pass.
 */
package com.synoria.map;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.synoria.utils.Debuglog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Class for querying the system configuration files to find
 * the list of internal and external storage options available.
 */
public class StorageManager {

      private static final String PROC_MOUNTS = "/proc/mounts";
      private static final String DEV_MOUNT = "dev_mount";
      /**
       * Only /proc/mounts lines starting with this block-device prefix are candidate volumes;
       * their mount point is the second field.
       */
      private static final String DEV_BLOCK_VOLD = "/dev/block/vold/";
      /**
       * In this file, lines starting with dev_mount carry the mount point in their third field.
       */
      private static final String SYSTEM_ETC_VOLD_FSTAB = "/system/etc/vold.fstab";

      /**
       * Set at the start of determineStorageOptions; both fallback lists are seeded with it at
       * index 0 and skip later copies of it.
       */
      private static String MNT_SDCARD = "";

      /**
       * Scratch lists for the fallback pass; compareMountsWithVold clears mVold and setProperties
       * clears mMounts, so the next call starts with empty lists.
       */
      private static ArrayList<String> mMounts = new ArrayList<String>();
      private static ArrayList<String> mVold = new ArrayList<String>();

      /**
       * labels[i], paths[i] and sizes[i] describe the same volume; count is the shorter of labels
       * and paths.
       */
      public static String[] labels;
      public static String[] paths;
      public static String[] sizes;
      public static int count;
      private static String INTERNAL_STORAGE;
      private static String EXTERNAL_SD_CARD;

      /**
       * Gets the volume list from the storage service through reflection and, for each volume,
       * reads its path, whether it is removable and its state, keeping only those in the mounted
       * state. It returns true after filling the static arrays; any reflection failure is printed
       * and gives false, so the caller falls back to parsing files.
       */
      private static boolean getStoragePath(Context mContext) {
          Object mStorageManager = mContext.getApplicationContext()
                      .getSystemService(Context.STORAGE_SERVICE);

          // The labels are loaded before the null check, so setProperties can use them when this
          // method returns false.
          INTERNAL_STORAGE = mContext.getResources().getString(
                      com.common.utils.R.string.sInternalMemory);
          EXTERNAL_SD_CARD = mContext.getResources().getString(
                      com.common.utils.R.string.sExtendMemory);

          if (mStorageManager != null) {

                  ArrayList<String> internalPath = new ArrayList<String>();
                  ArrayList<String> externalPath = new ArrayList<String>();

                  ArrayList<String> labelList = new ArrayList<String>();
                  ArrayList<String> sizeList = new ArrayList<String>();

                  Class<?> storageVolumeClazz;
                  try {
                          storageVolumeClazz = Class
                                      .forName("android.os.storage.StorageVolume");
                          Method getVolumeList = mStorageManager.getClass()
                                      .getMethod("getVolumeList");
                          Method getVolumeState = mStorageManager
                                      .getClass()
                                      .getMethod("getVolumeState",
                                                  String.class);
                          Method isRemovableMethod = storageVolumeClazz
                                      .getMethod("isRemovable");
                          Object[] result = (Object[]) getVolumeList
                                      .invoke(mStorageManager);
                          Method getPath = storageVolumeClazz
                                      .getMethod("getPath");

                          final int length = result.length;
                          
                          for (int i = 0; i < length; i++) {
                                  Object storageVolumeElement = result[i];
                                  String path = (String) getPath
                                              .invoke(storageVolumeElement);

                                  boolean isRemovable = (Boolean) isRemovableMethod
                                              .invoke(storageVolumeElement);
                                  String s = (String) getVolumeState
                                              .invoke(mStorageManager, path);
                                  Debuglog.d("wangsy",
                                              "list=[" + i + "]=" + path + "  " + isRemovable + " " + s);

                                  // A null path or any state other than mounted drops the volume;
                                  // removable volumes go to the external list and the rest to the
                                  // internal list.
                                  if (path != null && s.equals("mounted")) {
                                          if (isRemovable) {
                                                  externalPath.add(path);
                                          } else {
                                                  internalPath.add(path);
                                          }
                                  }
							}
									
                          // Labels and sizes are appended internal first, then external, matching
                          // the path order built below.
                          for (int i = 0; i < internalPath.size(); i++) {
                                  labelList.add(INTERNAL_STORAGE);
                                  sizeList.add(getAvailaleSize(internalPath
                                              .get(i)));
                          }

                          for (int i = 0; i < externalPath.size(); i++) {
                                  labelList.add(EXTERNAL_SD_CARD);
                                  sizeList.add(getAvailaleSize(externalPath.get(i)));
                          }
                          
                          // Appending external paths after the internal ones lines paths up with
                          // labels and sizes; one internal volume and one SD card give labels
                          // [internal, external] and paths [internalPath, sdPath].
                          for (int i = 0; i < externalPath.size(); i++) {
                                  internalPath.add(externalPath.get(i));
                          }
                          labels = new String[labelList.size()];
                          labelList.toArray(labels);

                          paths = new String[internalPath.size()];
                          internalPath.toArray(paths);

                          sizes = new String[sizeList.size()];
                          sizeList.toArray(sizes);
                          
                          // The three arrays have equal length here, so count is simply the number
                          // of volumes.
                          count = Math.min(labels.length, paths.length);
                          return true;
                  } catch (ClassNotFoundException e) {
                          e.printStackTrace();
                  } catch (NoSuchMethodException e) {
                          e.printStackTrace();
                  } catch (IllegalArgumentException e) {
                          e.printStackTrace();
                  } catch (IllegalAccessException e) {
                          e.printStackTrace();
                  } catch (InvocationTargetException e) {
                          e.printStackTrace();
                  }
          }

          return false;
      }

      /**
       * Parse /proc/mounts file
       */
      private static void readMountsFile() {
          // The primary storage path is seeded first, even when /proc/mounts does not list it.
          mMounts.add(MNT_SDCARD);

          final File mountFile = new File(PROC_MOUNTS);

          if (mountFile.exists()) {
                  Scanner scanner = null;
                  try {
                          scanner = new Scanner(mountFile, "UTF-8");

                          while (scanner != null && scanner.hasNext()) {
                                  final String line = scanner.nextLine();
                                  if (line.startsWith(DEV_BLOCK_VOLD)) {
                                          // Tabs become spaces before the split, so fields[1] is
                                          // the mount point of the device entry.
                                          String fields[] = line.replace('\t', ' ')
                                                      .split(" ");
                                          String path = fields[1];
                                          if (!path.contains(":")) {
                                                  if (!path.equals(MNT_SDCARD)) {
                                                          mMounts.add(path);
                                                  }
                                          } else {
                                                  // A mount point with a colon keeps only the part
                                                  // before it: /mnt/ext:1 becomes /mnt/ext.
                                                  path = path.substring(0,
                                                              path.indexOf(":"));
                                                  if (!path.equals(MNT_SDCARD)) {
                                                          mMounts.add(path);
                                                  }
                                          }
                                  }
                          }
                  } catch (final Exception e) {
                          e.printStackTrace();
                  } finally {
                          if (scanner != null)
                                  scanner.close();
                  }
          }
      }

      /**
       * Read vold.fstab file
       */
      private static void readVoldFile() {
          // Seeded with the primary path as well, so it survives compareMountsWithVold even when
          // vold.fstab lacks it.
          mVold.add(MNT_SDCARD);

          final File voldFile = new File(SYSTEM_ETC_VOLD_FSTAB);

          if (voldFile.exists()) {
                  Scanner scanner = null;
                  try {
                          scanner = new Scanner(voldFile, "UTF-8");

                          while (scanner != null && scanner.hasNext()) {
                                  final String line = scanner.nextLine();
                                  if (line.startsWith(DEV_MOUNT)) {
                                          String fields[] = line.replace('\t', ' ')
                                                      .split(" ");
                                          // fields[2] is the mount point of a dev_mount entry, and
                                          // a colon suffix is cut as in readMountsFile.
                                          String path = fields[2];
                                          if (!path.contains(":")) {
                                                  if (!path.equals(MNT_SDCARD)) {
                                                          mVold.add(path);
                                                  }
                                          } else {
                                                  path = path.substring(0,
                                                              path.indexOf(":"));
                                                  if (!path.equals(MNT_SDCARD)) {
                                                          mVold.add(path);
                                                  }
                                          }
                                  }
                          }
                  } catch (final Exception e) {
                          e.printStackTrace();
                  } finally {
                          if (scanner != null)
                                  scanner.close();
                  }
          }
      }

      /**
       * Compares the mMounts values to those in mVold
       */
      private static void compareMountsWithVold() {
          // Keeps only the mount points also named in vold.fstab; the i-- after each removal
          // re-checks the element that slid into slot i.
          for (int i = 0; i < mMounts.size(); i++) {
                  final String mount = mMounts.get(i);
                  if (!mVold.contains(mount))
                          mMounts.remove(i--);
          }
          // Emptied so the next pass starts from the seed alone.
          mVold.clear();
      }

      /**
       * Just tests every item in the mMounts ArrayList to make sure each
       * exists, is a directory, and is writtable
       */
      private static void testAndCleanMountsList() {
          // Drops entries that are missing, that are not directories or that are not writable,
          // with the same i-- step after each removal.
          for (int i = 0; i < mMounts.size(); i++) {
                  final File root = new File(mMounts.get(i));
                  if (!root.exists() || !root.isDirectory() || !root.canWrite())
                          mMounts.remove(i--);
          }
      }

      /**
       * Turns the surviving mMounts into the result arrays: index 0 is labelled internal storage
       * and each later entry external SD card, each with its free space.
       */
      private static void setProperties() {

          ArrayList<String> mLabelArray = new ArrayList<String>();
          ArrayList<String> mSizeArray = new ArrayList<String>();
          if (mMounts.size() > 0) {

                  // Check the SDK of the phone. If below 8, leave the
                  // variables unset
                  if (Build.VERSION.SDK_INT < 8)
                          return;

                  // Set the default internal storage
                  mLabelArray.add(INTERNAL_STORAGE);
                  mSizeArray.add(getAvailaleSize(mMounts.get(0)));

                  // Determine if there are any external storage artifacts
                  if (mMounts.size() > 1) {
                          for (int i = 1; i < mMounts.size(); i++) {
                                  mLabelArray.add(EXTERNAL_SD_CARD);
                                  mSizeArray.add(getAvailaleSize(mMounts.get(i)));
                          }
                  }
          }
          // With no surviving mounts, all three arrays are empty and count becomes 0.
          labels = new String[mLabelArray.size()];
          mLabelArray.toArray(labels);

          paths = new String[mMounts.size()];
          mMounts.toArray(paths);

          // mSizeArray has one entry per mount, so toArray fills this array in place.
          sizes = new String[mMounts.size()];
          mSizeArray.toArray(sizes);
          count = Math.min(labels.length, paths.length);
          // Clearing here lets the next call rebuild the list from its seed.
          mMounts.clear();
      }

      /**
       * Method to determine the storage options on the device. This is the main
       * method to be called by a client application.
       */
      public static void determineStorageOptions(Context mContext) {
          // Must be set before any fallback step, since those steps seed their lists with it and
          // compare against it.
          MNT_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
          boolean hasOption = false;
          // Below API 14, or when reflection fails, the file-based fallback runs; its five steps
          // must keep this order because each one works on what the previous step left in mMounts
          // and mVold.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                  hasOption = getStoragePath(mContext);
          if(!hasOption) {
                  readMountsFile();
                  readVoldFile();
                  compareMountsWithVold();
                  testAndCleanMountsList();
                  setProperties();
          }
      }

      /**
       * Free space is available blocks times block size, shown as whole bytes under 1024, then K
       * with no decimals, then M or G with one decimal. For example, 1,572,864 bytes is 1536 K,
       * which is not below 1024, and its integer MB count is 1, so it prints as 1.5M. A path that
       * StatFs rejects with IllegalArgumentException gives a fixed fallback string.
       */
      public static String getAvailaleSize(String pathName) { 
         String str = "";
          try {
                  StatFs stat = new StatFs(pathName);
                  // Both factors are held as long before multiplying, so the product for a large
                  // volume does not overflow int.
                  long availableBlocks = (long) stat.getAvailableBlocks();
                  long blockSize = stat.getBlockSize();
                  long availlableSize = availableBlocks * blockSize;       

                  DecimalFormat df = new DecimalFormat();
                  if (availlableSize < 1024) {
                          str = availlableSize  + "B";
                  } else if (availlableSize / 1024 < 1024) {
                          df.applyPattern("0");
                          str = df.format(availlableSize / 1024.0) + "K";
                  } else if (availlableSize / 1048576 < 1024) {
                          df.applyPattern("0.0");
                          str = df.format(availlableSize / 1048576.0) + "M";
                  } else {
                          df.applyPattern("0.0");
                          str = df.format(availlableSize / 1073741824.0) + "G";
                  }
          } catch (IllegalArgumentException e) {
                  e.printStackTrace();
                  str = "未知大小";
          }
          return str;
      }      
}

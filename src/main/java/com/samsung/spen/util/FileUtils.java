/*
 * Static helpers for image files on local storage: checking whether a path decodes as an image,
 * writing a Bitmap as a PNG, copying one file to another through FileChannels, and deleting a
 * regular file. The methods share no state and may be called in any order. Each reports failure
 * through its return value or a log line, and catches the IO exceptions it meets.
 */
package com.samsung.spen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {
    /**
     * Decodes only the image header. It returns true when BitmapFactory recognises the format and
     * sets outMimeType. A null path, a missing file or unreadable data all give false.
     */
    public static boolean isImageFile(String mImagePath) {
        if (mImagePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Just decode bounds, not load pixel data.
            options.inJustDecodeBounds = true;

            // With inJustDecodeBounds set, the returned Bitmap is null, so the outcome is read
            // from options instead.
            BitmapFactory.decodeFile(mImagePath, options);
            if (options.outMimeType != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces any existing file at filePath with a PNG of the bitmap. It returns true only if the
     * file was newly created, compress succeeded and the stream flushed and closed. PNG is
     * lossless, so the quality argument of 100 has no effect.
     */
    public static boolean saveBitmap(String filePath, Bitmap bitmap) {
        if (filePath == null || bitmap == null) {
            return false;
        }

        File file = new File(filePath);
        if (file != null && file.exists()) {
            // If the old file can't be removed, nothing is written and the result is false.
            if (!file.delete()) {
                return false;
            }
        }

        boolean isFileCreated = false;
        try {
            // A failure here is not fatal by itself, but isFileCreated stays false, so the method
            // returns false even if writing later succeeds.
            isFileCreated = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        OutputStream fOutputStream = null;
        boolean isFileFlushSuccess = false;
        boolean isBitmapCompressSuccess = false;
        try {
            fOutputStream = new FileOutputStream(file);
            isBitmapCompressSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                    fOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fOutputStream != null) {
                    fOutputStream.flush();
                    fOutputStream.close();
                    isFileFlushSuccess = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing again covers the case where flush threw before the first close could
                // run.
                try {
                    if (fOutputStream != null) {
                        fOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (isFileCreated && isBitmapCompressSuccess && isFileFlushSuccess) {
            return true;
        }
        return false;
    }

    /**
     * Copies copyPath to targetPath. When the target's parent directory is missing, isAlreadyExist
     * decides what happens: true creates it, false returns false at once. A missing or unreadable
     * source also returns false without opening anything.
     */
    public static boolean copyFile(String copyPath, String targetPath, boolean isAlreadyExist) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        boolean checkResult = false;
        if (copyPath == null || targetPath == null) {
            return false;
        }
        File copyDirectory = new File(copyPath);

        // targetPath must contain a '/'. Otherwise lastIndexOf returns -1 and substring throws.
        String targetDirPath = targetPath.substring(0, targetPath.lastIndexOf("/"));
        File targetDirectory = new File(targetDirPath);
        if (!targetDirectory.exists()) {
            if (isAlreadyExist) {
                if (!targetDirectory.mkdirs()) {
                    Log.e("SAMMUtils", "FileCopy Error : Can't make outpath directory");
                    return checkResult;
                }
            } else {
                return checkResult;
            }
        }

        if (copyDirectory.exists() && copyDirectory.canRead()) {
            try {
                inChannel = new FileInputStream(copyPath).getChannel();
                // FileOutputStream creates the target or truncates an existing one before any
                // bytes are copied.
                outChannel = new FileOutputStream(targetPath).getChannel();

                if (inChannel != null && outChannel != null) {
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                }
                checkResult = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("SAMMUtils", "FileCopy Error : " + e.toString());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("SAMMUtils", "FileCopy Error : " + e.toString());
            } finally {
                // Each channel is closed in its own try, so a failure closing the input still lets
                // the output close.
                try {
                    if (inChannel != null) {
                        inChannel.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    if (outChannel != null) {
                        outChannel.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return checkResult;
    }

    /**
     * Only deletes regular files, so directories and missing paths are ignored. A failed delete is
     * only logged.
     */
    public static void deleteFile(String mDelFilePath) {
        if (mDelFilePath != null) {
            File file = new File(mDelFilePath);
            if (file.isFile()) {
                if (!file.delete()) {
                    Log.e("SAMMUtils", "Delete File Error");
                }
            }
        }
    }
}

package com.samsung.image.cache;

import android.util.Log;

import java.io.File;

/**
 * File operation utilities.
 */
public class FileUtils{

	/**
	 * Get current timestamp.
	 * @return Current timestamp in string format.
	 */
	public static String timestamp(){
		return Long.toString(System.currentTimeMillis());
	}
	
	/**
	 * Delete all files in a specified directory and its sub-folders, keeping the folders themselves.
	 * @param dir Full path of a directory.
	 * @return Result of the last file deletion in the directory, true if it has no entries,
	 *         false if it could not be listed.
	 */
	public static boolean deleteContents(File dir) {

		boolean result = true;

		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files == null) {
				result = false;
			} else {
				int len = files.length;
				if (len > 0) {
					result = false;
					for (int i = 0; i < len; i++) {
						if (files[i].isFile()) {
							result = files[i].delete();
						} else {
							deleteContents(files[i]);
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Delete the files in a specified directory, then the directory itself.
	 * @param filePath Full path of a file or directory
	 * @return True if the contents and the directory have been deleted, otherwise return false.
	 */
	public static boolean deleteRecursive(String filePath) {
		File file = new File(filePath);
		if (file.isFile()) {
			return file.delete();
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteRecursive(child.getPath());
				}
			}
		}
		// The short-circuit skips deleting the directory when the contents step reports false.
		return deleteContents(file) && file.delete();
	}

	/**
	 * Delete a file only.
	 * @param filePath Full path of a file
	 */
	public static void deleteFile(String filePath) {

		if(filePath == null){
			return;
		}else{
			File file = new File(filePath);
			if ((file.isFile()) && !file.delete()) {
				Log.e("Tool_FileManage_Utils", "Delete File Error");
			}
		}

	}
}

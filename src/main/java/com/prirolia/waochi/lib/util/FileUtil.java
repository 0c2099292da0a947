/*
 * Static helpers for checking, deleting and creating paths on the file system.
 */
package com.prirolia.waochi.lib.util;

import java.io.File;

public class FileUtil {

	// ファイル存在チェック
	public static boolean isFileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	// ファイル削除
	public static boolean deleteDirectoryOrFile(String path) {
		File file = new File(path);
		return deleteFile(file);
	}

	/**
	 * Deletes depth-first; the first child that fails stops the walk with false, and a missing
	 * path also returns false.
	 */
	public static boolean deleteFile(File f) {
		boolean ret = false;
		if (!f.exists()) {
		} else if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					ret = deleteFile(files[i]);
					if (!ret)
						return false;
				}
			}
			ret = f.delete();
		} else {
			ret = f.delete();
		}
		return ret;
	}

	// ----------------------------------------
	// ディレクトリを作成する
	// ----------------------------------------
	public static String mkdir(String targetpath) {
		File objFile = new File(targetpath); // 作成するディレクトリ
		if (!objFile.exists()) {
			// Only the last path element is created, because mkdir makes no parents; its result is
			// ignored and targetpath is returned unchanged.
			objFile.mkdir();
		}
		return targetpath;
	}
}

package com.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.ellavel.loadimage.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's folder on external storage and the saving of pictures into it.
 */
public class FileUtils {
	/**
	 * Read once, at class load.
	 */
	public static String sdPath = Environment.getExternalStorageDirectory().getPath() + "/ellavel/";

	public static String formatFileSize(long size) {
		// Under 1 MB, whole kb rounded down: 1536 gives "1kb"; 1572864 gives "1.50mb".
		if (size < 1024 * 1024)
			return size / 1024 + "kb";
		return String.format("%.2fmb", size / 1048576.0);
	}

	/**
	 * Saves the picture under sdPath/image/, then closes the progress dialog and says where it went.
	 */
	public static void writeToFile(Bitmap bitmap, String path) {
		// Pictures with the same file name overwrite each other.
		File file = new File(sdPath + "image/" + converPathToName(path));
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The dialog is closed in both outcomes.
			Utils.dismissProcessDialog();
			Utils.showToast("图片已保存到" + file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			Utils.dismissProcessDialog();
			Utils.showToast("图片保存失败");
		}
	}

	public static String converPathToName(String path) {
		// The part after the last "/": ".../a/b.png" gives "b.png"; a path with no "/" is kept
		// whole.
		return path.substring(path.lastIndexOf("/") + 1);
	}

	public static boolean isFileExist(String relativePath) {
		return new File(sdPath + relativePath).exists();
	}
}

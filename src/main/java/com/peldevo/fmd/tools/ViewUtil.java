package com.peldevo.fmd.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * 尺寸、金额与本地文件（图片缓存、安装包）
 */
public class ViewUtil {
	/** 应用在外部存储上的目录，与 Tools.PATH_FDN 相同 */
	private static final String APP_DIR = "/czz/";

	public static int dip(Context context, int dipValue) {
		return DisplayUtil.dipToPx(context, dipValue);
	}

	/**
	 * 四舍五入保留两位小数，如 37.505 得 37.51
	 */
	public static double doubleDot2(double value) {
		return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static boolean isSdCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean existFile(String path) {
		return path != null && new File(path).exists();
	}

	/** 图片缓存目录，以 "/" 结尾，不存在时创建 */
	public static String getImageDirectory() {
		return directory("image/");
	}

	/** 安装包下载目录，以 "/" 结尾，不存在时创建 */
	public static String getApkDirectory() {
		return directory("apk/");
	}

	private static String directory(String name) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + APP_DIR + name;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * 取地址最后一个 "/" 之后的文件名，如 "http://host/p/a.jpg" 得 "a.jpg"；
	 * 文件名里不能用的字符（如 "?"、"&"）换成 "_"。
	 */
	public static String getImageName(String url) {
		if (url == null) {
			return "";
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		return name.replaceAll("[^A-Za-z0-9._\\-]", "_");
	}

	/**
	 * 把图片存成 dir + name + ".bin"（LoaderImageHelper 按这个名字找缓存），返回保存的路径，失败返回 null
	 */
	public static String saveImageFile(String dir, Bitmap bitmap, String name) {
		if (bitmap == null || dir == null || name == null) {
			return null;
		}
		File directory = new File(dir);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		String path = dir + name + ".bin";
		File file = new File(path);
		FileOutputStream fos = null;
		boolean saved = false;
		try {
			fos = new FileOutputStream(file);
			Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			saved = bitmap.compress(format, 100, fos);
			fos.flush();
		} catch (IOException e) {
			LKLog.e("ViewUtil saveImageFile", e);
			saved = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					saved = false;
				}
			}
		}
		if (!saved) {
			file.delete();
			return null;
		}
		return path;
	}
}

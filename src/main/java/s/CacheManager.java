/*
 * Wraps one cache folder: it reports the folder's path and total size, creates Thumbnail and
 * Download subfolders on first request, resolves thumbnail files inside it, and empties it by
 * deleting everything beneath it while keeping the folder itself.
 */
package s;

import h.FileUtil;

import java.io.File;

/**
 * 本地缓存管理工具
 * */
public final class CacheManager {
	/**
	 * 指定本地缓存文件夹
	 * */
	private File dir;

	/**
	 * @param dir
	 *        指定本地缓存文件夹
	 */
	public CacheManager(File dir) {
		// A null folder is rejected here, so every other method can use dir without a check.
		if (dir == null)
			throw new IllegalArgumentException("cacheDir argument must be not null");
		this.dir = dir;
	}

	/**
	 * 获取缓存路径
	 * */
	public final String getCacheDirPath() {
		return dir.getAbsolutePath();
	}

	/**
	 * 获取缩略图缓存文件路径
	 * */
	public final String getCacheThumbnailDir() {
		File file = new File(dir, "Thumbnail");
		// mkdir creates only the last level and its result is ignored; the path is returned either
		// way.
		if (!file.exists())
			file.mkdir();
		return file.getAbsolutePath();
	}

	/**
	 * 获取下载文件缓存路径
	 * */
	public final String getDownloadDir() {
		File file = new File(dir, "Download");
		if (!file.exists())
			file.mkdir();
		return file.getAbsolutePath();
	}

	/**
	 *获取缓存大小
	 */
	public final long getCacheSize() {
		long cacheSize = 0;
		try {
			// Any failure while measuring yields 0.
			cacheSize = FileUtil.getFolderSize(dir);
		} catch (Exception e) {
		}
		return cacheSize;
	}

	/**
	 * 清除缓存
	 */
	public final void clearCache() {
		File[] files = dir.listFiles();
		if (files != null && files.length > 0) {
			// Only the entries are deleted; dir itself stays.
			for (File file : files) {
				deleteRecursive(file);
			}
		}
	}

	private void deleteRecursive(File file) {
		if (file.isFile() || file.list().length == 0) {
			file.delete();
		} else {
			File[] files = file.listFiles();
			if (files.length > 0) {
				for (File f : files) {
					deleteRecursive(f);
					f.delete();
				}
			}
		}
	}

	/**
	 * 获取指定的缓存缩略图
	 * 
	 * @param fileName
	 *          缩略图名称
	 * @return thumbnailFile 本地缩略图文件
	 * */
	public final File getThumbnail(final String fileName) {
		File file = new File(getCacheThumbnailDir());
		return new File(file, fileName);
	}
}

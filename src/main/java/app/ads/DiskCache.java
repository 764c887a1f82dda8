/*
 * Keeps files in a named subfolder of the app cache directory and deletes the least recently used
 * ones once their total size passes maxSize bytes. Keys become file names through hashKey.
 * keyQueue lists those names from least to most recently used: markUsed moves a name to the tail
 * and trimToSize removes names from the head. The folder is emptied on construction, so the queue
 * and the folder start empty together.
 */
package app.ads;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class DiskCache {

	File directory;
	private LinkedList<String> keyQueue;

	private int maxSize;

	DiskCache(Context context, String cacheDirectoryName, int maxSize) {
		directory = new File(context.getCacheDir(), String.format("%s/%s", "colorTv", cacheDirectoryName));
		if (!directory.exists()) {
			directory.mkdirs();
		} else {
			clearDirectory();
		}
		keyQueue = new LinkedList<>();
		this.maxSize = maxSize;
	}

	public void clearDirectory() {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	String hashKey(String key) {
		// Example: "abc" becomes the file name "96354".
		return Integer.toString(key.hashCode());
	}

	public synchronized boolean hasKey(String key) {
		if (keyQueue.contains(hashKey(key))) {
			if (FileUtils.getFile(directory, hashKey(key)).exists()) {
				return true;
			}
			// A queued key whose file has vanished is dequeued, so hasKey reports it absent from
			// then on.
			keyQueue.remove(hashKey(key));
		}
		return false;
	}

	public synchronized void markUsed(String key) {
		keyQueue.remove(hashKey(key));
		keyQueue.addLast(hashKey(key));
	}

	// Evicts the least recently used entries until the cache fits into maxSize.
	void trimToSize() {
		synchronized (this) {
			HashMap<String, Long> fileSizes = snapshotSizes();
			long size = totalSize(fileSizes);
			List<String> filesToRemove = new ArrayList<>();

			if (size > maxSize) {
				int i = 0;
				// i never grows, so each pass takes the queue head. With a 20 MB limit and queued
				// files of 8, 7 and 9 MB, only the 8 MB head goes, leaving 16 MB.
				while (size > maxSize && i < keyQueue.size()) {

					String key = keyQueue.get(i);
					Long fileSize = fileSizes.get(key);

					if (fileSize != null) {
						filesToRemove.add(key);
						size -= fileSize;
					}

					keyQueue.remove(i);
				}

				deleteFiles(filesToRemove);
			}
		}
	}

	private HashMap<String, Long> snapshotSizes() {
		HashMap<String, Long> result = new HashMap<>();
		if (directory.exists()) {
			for (String file : directory.list()) {
				result.put(file, FileUtils.getFileSize(directory, file));
			}
		}
		return result;
	}

	private long totalSize(HashMap<String, Long> sizes) {
		long result = 0;
		for (String key : sizes.keySet()) {
			result += sizes.get(key);
		}
		return result;
	}

	private void deleteFiles(List<String> files) {
		for (String file : files) {
			FileUtils.deleteFile(directory, file);
		}
	}

}

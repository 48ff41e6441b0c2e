/*
 * Stores Java-serialized objects as files, one per key, under the app's files directory.
 * saveObject creates the folder as needed and overwrites any earlier file for the same key.
 * readObject turns a missing file or any read error into null.
 */
package com.iflytek.ahxf.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象缓存: 每个 key 一个文件, 放在应用 files/data_cache 下
 */
public class DataCacheUtils {

	private static DataCacheUtils instance;
	private File cacheDir;

	private DataCacheUtils(Context context) {
		// The directory is only named here; it is created on the first save.
		cacheDir = new File(context.getFilesDir(), "data_cache");
	}

	public static synchronized DataCacheUtils getAppConfig(Context context) {
		if (instance == null) {
			instance = new DataCacheUtils(context.getApplicationContext());
		}
		return instance;
	}

	public boolean saveObject(Serializable ser, String key) {
		cacheDir.mkdirs();
		ObjectOutputStream oos = null;
		try {
			// The key is used directly as the file name, so it must be a valid single name.
			oos = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, key)));
			oos.writeObject(ser);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Close errors are swallowed, so they cannot change the result already chosen.
				if (oos != null) oos.close();
			} catch (Exception e) {
			}
		}
	}

	/** 缓存的对象, 没有或读取失败时为 null */
	public Serializable readObject(String key) {
		File file = new File(cacheDir, key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(file));
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (ois != null) ois.close();
			} catch (Exception e) {
			}
		}
	}
}

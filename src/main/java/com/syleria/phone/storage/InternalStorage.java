package com.syleria.phone.storage;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;

public class InternalStorage extends BaseStorage {

	private static InternalStorage instance;
	private Context context;
	
	/**
	 * Fallback used only when the context gives no files directory; the path is built from the
	 * package name.
	 */
	@SuppressLint("SdCardPath")
	public InternalStorage(Context context) {
		
		this.context = context.getApplicationContext();
		
		// get the directory from the context
		File dir = this.context.getFilesDir();
		if (dir == null) {
			// couldn't get the dir from context
			// use the following default:
			dir = new File(String.format("/data/data/%s/files", 
					this.context.getPackageName()));
		}
		// From here on the base directory is always non-null and created if absent.
		dir = new File(dir.getPath());
		ensureDirectory(dir);
		this.baseDir = dir;
	}
	
	/***
	 * 
	 * @return Singleton instance of InternalStorage
	 */
	synchronized public static InternalStorage getInstance(Context context) {
		
		// The first caller's application context is kept for the life of the process; contexts
		// passed on later calls are ignored.
		if (instance == null) {
			
			instance = new InternalStorage(context);
		}
		
		return instance;
	}
}

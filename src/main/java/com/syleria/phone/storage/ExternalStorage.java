/*
 * Lazily creates one shared storage rooted at a syleria folder on external storage, creating that
 * folder when it is first built.
 */
package com.syleria.phone.storage;

import android.os.Environment;

import java.io.File;

public class ExternalStorage extends BaseStorage{

	private static ExternalStorage instance;
	
	
	private ExternalStorage() {
		
		// get the directory from Environment
		File dir = new File(Environment.getExternalStorageDirectory(), "syleria");
		
		ensureDirectory(dir);
		this.baseDir = dir;
	}
	
	/***
	 * 
	 * @return Singleton instance of ExternalStorage
	 */
	synchronized public static ExternalStorage getInstance() {
		
		// The synchronized method keeps concurrent first calls from building two instances.
		if (instance == null) {
			
			instance = new ExternalStorage();
		}
		
		return instance;
	}
}

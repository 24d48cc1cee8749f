/*
 * Gives storages a base directory, resolving file names under it and creating subdirectories with
 * mkdirs, which also creates missing parents.
 */
package com.syleria.phone.storage;

import java.io.File;

public abstract class BaseStorage implements com.syleria.phone.storage.Storage {
	
	// the base directory for storage
	protected File baseDir;
	

	/* Implements Storage.getFile*/
	@Override
	public File getFile(String filename) {
		
		// Only builds the path; the file is neither created nor checked.
		return new File(this.baseDir.toString() + File.separator + filename);	
	}
	
	
	protected void ensureDirectory(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	@Override
	public void createSubDirectory(String dirName) {
		File dir = new File(this.baseDir.getPath()+File.separator+dirName+File.separator);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
	
}

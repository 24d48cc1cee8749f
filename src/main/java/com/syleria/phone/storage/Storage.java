package com.syleria.phone.storage;

import java.io.File;

/**
 * Access to files under a single base directory, either internal or external.
 */
public interface Storage {

	/**
	 * gets file from given fileName
	 * @param fileName
	 * @return file
	 */
	public File getFile(String fileName);
	
	
	/**
	 * creates sub directory under basic directory
	 * @param dirName
	 */
	public void createSubDirectory(String dirName);
}

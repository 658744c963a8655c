/*
 * Writes a string or byte array to a file, replacing its contents, and returns the absolute path.
 * Null or empty input throws IOException before the file is opened, so an existing file stays
 * untouched.
 */
package com.ixmebex.sdk.utils.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskWriter {
	public static String writeStringToFile(String result, File file) throws IOException{
		if(result == null || result.length() <=0){
			throw new IOException("NULL input stream in writeToDisk");
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// getBytes encodes with the platform default charset.
			fos.write(result.getBytes());
			fos.flush();
		} finally {
			fos.close();
		}
		
		return file.getAbsolutePath();
	}
	
	public static String writeBytesToFile(byte[] result, File file) throws IOException{
		file.exists();
		
		if(result == null || result.length <=0){
			throw new IOException("NULL input stream in writeToDisk");
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(result);
			fos.flush();
		} finally {
			fos.close();
		}
		
		return file.getAbsolutePath();
	}
}

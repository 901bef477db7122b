package com.garlelia.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class FileCache {

	private File cacheFolder;

	/**
	 * Constructor.
	 * Creates the cache directory on the SD card if it does not exist yet.
	 * @param context
	 */
	public FileCache(Context context, String cacheDir) {
		synchronized (this) {
			Map<String, File> externalLocations = ExternalStorage.getAllStorageLocations();
			// If there is no "sdCard" entry, the parent is null and cacheDir resolves as a path
			// relative to the process directory.
			File sdCard = externalLocations.get("sdCard");
			cacheFolder = new File(sdCard, cacheDir);

	        // The result of mkdirs is ignored. When creation fails, later methods see isDirectory
	        // false and return null or do nothing.
	        if (!cacheFolder.exists())
	        	cacheFolder.mkdirs();
		}
	}
	
	/**
	 * Get external cache dir
	 * @return
	 */
	public File getFileCache(){
		return cacheFolder;
	}

	/**
	 * Get external cache dir
	 * @param context
	 * @param dir
	 * @return
	 */
	public synchronized File getDir(Context context, String dir) {
		File cacheDir = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), dir);
		return cacheDir;
	}

    /**
     * Get cached file with unique url, creating it if missing
     * 
     * @param url
     * @return
     */
	public synchronized File getFile(String url) {
		if(url == null)
			return null;
		// deleteFile may have removed the directory, so it is made again here.
		if(!cacheFolder.exists())
			cacheFolder.mkdirs();
		File f = null;	
		if(cacheFolder.isDirectory()){
			// The url is used as a name under the cache directory. If it contains "/", missing
			// parent directories make createNewFile throw, and f is still returned even though the
			// file does not exist.
			f = new File(cacheFolder, url);
			if(f.exists() == false){
				try {
					if( f.createNewFile() )
						Log.d(FileCache.class.getSimpleName(),"Create New File: " + f);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return f;
	}
	
	/**
	 * Delete cached file given unique url.
	 */
	public synchronized void deleteCache(String url) {
		if(url == null)
			return;
		File f = null;
		if(cacheFolder.isDirectory()){
			f = new File(cacheFolder, url);
			if (f.exists()) {
				f.delete();
			}
		}
	}

    /**
     *  Clear cache file.
     */
    public synchronized void clear() {
		File[] files = cacheFolder.listFiles();
		if (files == null)
			return;
		// Only direct children are removed. A non-empty subdirectory fails File.delete and stays.
		for (File f : files)
			f.delete();
    }

	/**
	 * Delete the specified file.
	 * @param fullPathFileName
	 */
	public synchronized void deleteFile(String fullPathFileName) {
		if(fullPathFileName == null)
			return;
		
		File f = new File(fullPathFileName);
		if(f.exists())
			f.delete();

		if(cacheFolder.isDirectory()){
			File[] files = cacheFolder.listFiles();
			
			// Once the cache directory is empty, it is removed too. getFile makes it again.
			if(files.length == 0){
				cacheFolder.delete();
			}
		}

	}

	public String getDate(){
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public synchronized void writeJsonData(String jsonData, boolean append){
		// The file name is the hash of the yyyyMMdd string, so all writes on one calendar day go
		// to the same file.
		writeJsonData(jsonData, String.valueOf(getDate().hashCode()), append);
	}

	public synchronized void writeJsonData(String jsonData, String path, boolean append){
		try {
			FileWriter jsonFileWriter = new FileWriter(getFile(path), append);
			try {
				jsonFileWriter.write(jsonData);
				jsonFileWriter.flush();
			} finally {
				jsonFileWriter.close();
			}
		
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read the whole content of the file at the given path
	 * 
	 * @param url
	 * @return
	 */
	public synchronized String readData(String url) {
		
		try {
			// This takes a full path, not a name relative to the cache directory. It returns null
			// on any I/O failure.
			File f = new File(url);
			FileInputStream is = new FileInputStream(f);
			try {
				int size = is.available();
				byte[] buffer = new byte[size];
				
				is.read(buffer);
				// The bytes are decoded with the platform default charset.
				return new String(buffer);
			} finally {
				is.close();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}

/*
 * Walks a directory tree and gathers every regular file into one sorted set that persists across
 * calls, so clear() is needed between unrelated scans.
 */
package com.minenia.backup.gallery.android;

import java.io.File;
import java.util.TreeSet;

public class FileCollector {
	
	/**
	 * Ordered by the File's natural path ordering, so a file reached twice is stored once.
	 */
	private TreeSet<File> files=new TreeSet<File>();
	public FileCollector(){
		
	}

	public void clear(){
		files.clear();
	}
	
	public File[] listFilesRecursive(String path){
		File file = new File(path);
		if (!file.isDirectory()) {
			return null;
		 }
		File[] listFiles=file.listFiles();
		if(listFiles==null){
			return new File[0];
		}
			
	    int i = 0;
	    for (; i < listFiles.length; i++) {
	      File f = listFiles[i];
	      if (f.isFile()) {
	    	  files.add(f);
	          continue;
	      } 
	      if(f.isDirectory()){
	    	  // Adds into the same shared set; the returned array is ignored here.
	    	  listFilesRecursive(f.getAbsolutePath());
	      } 
	    }
		
		return files.toArray(new File[files.size()]);
	}
	
}

/*
 * Lists storage mount-point paths, filtered by whether the caller asks for readable storage,
 * writable storage or both. From KitKat on, the roots come from the app's external files
 * directories; on older releases they come from the mount lines of a vold.fstab file. In both
 * cases a writable candidate is kept only if /proc/mounts mentions it. Asking only for writable
 * drops a non-removable primary storage, while asking only for readable returns the primary
 * storage alone, and only when it is not removable.
 */
package com.minenia.backup.gallery.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

public class StorageVolumes {

	/**
	 * Quoting makes the path literal and the trailing .* swallows the rest, so stripping
	 * /storage/sdcard1/Android/data/pkg/files leaves /storage/sdcard1.
	 */
	private static final String ANDROID_DATA_PATTERN =
	        Pattern.quote("/Android/data") + ".*";

	public StorageVolumes() {
	}

	/**
	 * Callers must expect an empty list when neither flag is set, and null before KitKat when no
	 * fstab file can be opened.
	 */
	public static List<String> listStoragePaths(Context context,
			boolean readable, boolean writable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return listStoragePathsApi19(context, readable, writable);
            }

            return listStoragePathsLegacy(readable, writable);
	}
    
    /**
     * returns a list of storage devices (readable, writable)
     * Uses new api19 functions to handle secondary storage devices
     * @return List of storage device paths
     */
    @SuppressLint("NewApi")
    private static List<String> listStoragePathsApi19(Context context, boolean readable, boolean writable) {
	// get paths with android api
        List<String> paths = new ArrayList<String>();
        
        if (context == null) {
        	return paths;
        }
        
        if (!readable && !writable) {
        	return paths;
        }
        
        else if (writable || readable) {
        	// get only the writable folders
        	if (writable) {
        		// One app-specific directory per volume; entries can be null for volumes that are
        		// not available, and those are skipped.
        		File[] dirs = context.getExternalFilesDirs(null);
        		if (dirs == null) {
        			return paths;
        		}
        		
        		for (File f : dirs) {
        			if (f == null) {
        				continue;
        			}
        			String mountPoint = f.getAbsolutePath().replaceFirst(ANDROID_DATA_PATTERN, "");
        			
        			if (StorageVolumes.isMounted(mountPoint)) {
                        paths.add(mountPoint);
        			}
        		}
        		
        		// Removal matches by string equality, so the primary storage is dropped only if
        		// its stripped mount point equals getExternalStorageDirectory().getPath() exactly.
        		if (!readable && !Environment.isExternalStorageRemovable()) {
        			paths.remove(Environment.getExternalStorageDirectory().getPath());
        		}
        	}
        	else{
        		// only get the readable (main) storage
        		File dir = Environment.getExternalStorageDirectory();
        		
        		// Readable-only callers get at most this one path.
        		if (dir != null && !Environment.isExternalStorageRemovable()) {
	                String mPath = dir.getPath();
        			paths.add(mPath);
        		}
        	}
        }
        return paths;
	}
    
    /**
     * Reads vold.fstab and /proc/mounts to retrieve a list of storage devices
     * @return List of storage devices
     */
    private static List<String> listStoragePathsLegacy(boolean readable, boolean writable) {
            // Checked in order; the loop stops at the first that exists, and if neither exists the
            // last candidate is opened anyway, which throws and makes the method return null.
            String[] paths = new String[] { "/system/etc/vold.fstab", "/etc/vold.fstab" };
            String mPath = null;
        // get paths with legacy functions
            List<String> result = new ArrayList<String>();

            if (readable || writable) {
                    Scanner scanner = null;
                    try {
                            if (writable) {
                                    File file = null;
                                    for (String curpath : paths) {
                                            file = new File(curpath);
                                            if (file.exists()) {
                                                    break;
                                            }
                                    }

                                    scanner = new Scanner(new FileInputStream(file));
                                    while (scanner.hasNextLine()) {
                                            String line = scanner.nextLine();
                                            // Only dev_mount and fuse_mount lines declare volumes;
                                            // comments and other entries are skipped.
                                            if (line.startsWith("dev_mount") || line.startsWith("fuse_mount")) {
                                                    // Tabs become spaces before splitting on runs of
                                                    // spaces, so "dev_mount sdcard /mnt/sdcard auto"
                                                    // yields /mnt/sdcard as the third field.
                                                    String[] lineElements = line.replaceAll("\t", " ").split(" +");
                                                    if (lineElements.length > 2) {
                                                            String path = lineElements[2];
                                                            // The contains check keeps a path listed by several
                                                            // lines from appearing twice.
                                                            if (isMounted(path) && !result.contains(path)) {
                                                            	result.add(path);
                                                            }
                                                    }
                                            }
                                    }

                                    if (!readable && !Environment.isExternalStorageRemovable()) {
                                            File dir = Environment.getExternalStorageDirectory();
                                            if (dir != null) {
                                                    mPath = dir.getPath();
                                                    result.remove(mPath);
                                            }
                                    }
                            }
                            else{
                                    File dir = Environment.getExternalStorageDirectory();
                                    if (dir != null && !Environment.isExternalStorageRemovable()) {
                                            mPath = dir.getPath();
                                            result.add(mPath);
                                    }
                            }
                    } catch (FileNotFoundException e) {
                            // Signals a missing fstab with null rather than an empty list.
                            return null;
                    } finally {
                            if (scanner != null) {
                                    scanner.close();
                            }
                    }
            }
            return result;
    }
    
	/**
	 * Make sure the path is a physical mount point
	 * @return true if is a physical mount point; false otherwise
	 */
	private static boolean isMounted(String mountPoint) {
		Scanner scanner = null;
		try {
			File mountFile = new File("/proc/mounts");
			scanner = new Scanner(new FileInputStream(mountFile));
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				// A plain substring test, so the path also matches any mount line whose text
				// contains it, such as a longer path beginning with it.
				if (line.contains(mountPoint)) {
					return true;
				}
			}
		} catch (FileNotFoundException e) {
			// treat as not mounted
			return false;
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}
		return false;
	}
}

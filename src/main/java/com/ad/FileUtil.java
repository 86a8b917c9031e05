/*
 * Static file helpers for the app's download folder, which sits under the external storage root,
 * or under the internal files directory when no external root is returned. Ad images are looked
 * up, saved and decoded in the DOWNLOAD_PATH plus AD_IMAGE_PATH folder, and decodeBitmap scales
 * large images down by a power of two. Other helpers search recursively by suffix or by exact
 * name, format sizes, delete recursively, copy, rename, open random-access files and start the
 * package installer. deleteAbosluteFile is the only method that uses the shared static size
 * counter, so its result depends on earlier calls.
 */
package com.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    /**
     * Running byte total that deleteAbosluteFile adds to for each file it removes. Nothing in this
     * class resets it, so a per-run count needs it set to zero first.
     */
    public static long size = 0;
	
	/**
	 * Uses the external storage root when the platform returns one, and otherwise the app's
	 * internal files directory; mount state is not checked.
	 */
	public static File getStoragePath(Context context){
		String path = null; 
		
		File sdCardDir = Environment.getExternalStorageDirectory();  // 判断sd卡是否存在
		if (sdCardDir == null) {
			path = getPhonePath(context).getAbsolutePath();
		}else{
			path = sdCardDir.getAbsolutePath();
		}
		
		return new File(path);
	}
	
	public static File getPhonePath(Context context) {
		String phonePath = null;
		File f = context.getFilesDir();
		phonePath = f.getAbsolutePath();
		return new File(phonePath);
	}
	
	public static boolean isFileExist(Context context, String url) {
		 boolean isExist = false;
		 try {
			 // The argument is a bare file name, not a URL, placed in the same folder layout that
			 // getLocalImage and saveImage use. Any exception while building the path counts as
			 // absent.
			 File localFile = new File(getStoragePath(context).getAbsolutePath() + File.separator + Const.DOWNLOAD_PATH + Const.AD_IMAGE_PATH + url);
			 isExist = localFile.exists();	
		 } catch (Exception e) {
			 isExist = false;
		 }
		
		 return isExist;
	}
	
	/**
	 * 返回本地图片
	 * @param context
	 * @param url
	 * @return
	 */
	public static Drawable getLocalImage(Context context, String url) {
		Drawable drawable = null;
		// Returns null when the file is missing, cannot be decoded, or throws while decoding.
		File imageLocalFile = new File(getStoragePath(context).getAbsolutePath() + File.separator + Const.DOWNLOAD_PATH + Const.AD_IMAGE_PATH + url);
        if(imageLocalFile.exists()) {
       	 try {
       		 Drawable bd = decodeBitmap(context, imageLocalFile);
       		 if(bd != null) {
       			drawable = bd;
       		 }
       	 } catch (Exception e) {
       		 e.printStackTrace();
       	 }
        }
        return drawable;
	}

    /** 
     * 保存图片到本地  
     * @param context
     * @param fileName
     * @param in
     * @return 保存后的路径，失败时为null
     */
    public static String saveImage(Context context, String fileName, InputStream in) {
    	String saveFile = getStoragePath(context).getAbsolutePath() + File.separator + Const.DOWNLOAD_PATH + Const.AD_IMAGE_PATH + fileName;
   		// The folder and an empty target file are created before the copy, so the output stream
   		// always has its parent directory.
   		FileUtil.newFile(context, ( getStoragePath(context).getAbsolutePath() + File.separator + Const.DOWNLOAD_PATH + Const.AD_IMAGE_PATH), fileName);
        OutputStream outStream = null;
        File imageFile = new File(saveFile);
        try {
       	 outStream = new BufferedOutputStream(new FileOutputStream(imageFile));
       	 
       	 // Copies in 2048-byte chunks until read reports the end; the input stream is left open
       	 // for the caller to close.
       	 byte[] data = new byte[2048];
            int len = 0;
            while ((len = in.read(data)) > 0) {
           	 outStream.write(data, 0, len);
            }
            
        } catch (IOException e) {
            // On a write failure the partial file is removed and null is returned, so a
            // half-written image is not found later by isFileExist.
            saveFile = null;
            if(imageFile.exists()) {
            	imageFile.delete();
            }
        } finally {
       	 try {
       		 if(outStream != null) {
       			 outStream.close();
           	}
       	 } catch (IOException e) {
       	 }
        }
        return saveFile;
    }
    
	/**
	 * 生成drawable对像
	 * @param context
	 * @param f
	 * @return
	 */
    public static Drawable decodeBitmap(Context context, File f){
        try {
        	// Decodes in two passes: the first reads only the bounds, the second decodes with the
        	// chosen sample size.
        	if(f.exists() && f.length() != 0) {
        		final int REQUIRED_SIZE = 400;

                // decode image size
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                FileInputStream in = new FileInputStream(f);
                BitmapFactory.decodeStream(in,null,o);
                in.close();

                // find the correct scale value. It should be the power of 2.
                int width_tmp = o.outWidth, height_tmp = o.outHeight;
                int scale = 1;
                // Halves both sides while each half would stay at least 400. For 1600x1200,
                // 800x600 passes and then 300 < 400 stops the loop, so scale is 2 and the bitmap
                // is about 800x600. A 500x3000 image keeps scale 1 because 250 < 400.
                while (true) {
                    if (width_tmp / 2 < REQUIRED_SIZE
                            || height_tmp / 2 < REQUIRED_SIZE) {
                        break;
                    }
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }

                // decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;

                in = new FileInputStream(f);
                Bitmap bitmap = BitmapFactory.decodeStream(in,null,o2);
                in.close();
                
                if(bitmap != null) {
                	Drawable d = new BitmapDrawable(bitmap);
                	return d;
                } else {
                	// A file that cannot be decoded is deleted, so the next load fetches it again.
                	f.delete();
                	return null;
                }
                
        	} else {
        		// An existing but empty file is also deleted, and null is returned.
        		if(f.exists() && f.length() == 0) {
        			f.delete();
        		}
        		return null;
        	}
        } catch (Exception e) {
        	e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 文件查找，可直接查找SD卡根目录文件 递归调用 适用于比较小的SD卡
     * 
     * @param file
     *            搜索的目录 SD卡的根目录
     * @param postfix
     *            要搜索的文件的后缀名
     * @param pathlist
     *            存搜索到的文件的链表
     * @return 搜索到的文件的链表
     */
    public static List<String> fileStuffFilter(File file, String postfix,
            List<String> pathlist) {
        // Results go into the given list, or into a new one, and every recursive call appends to
        // that same list; the suffix match ignores case.
        if (pathlist == null) {
            pathlist = new ArrayList<String>();
        }

        // A missing start directory returns null rather than an empty list, even when a list was
        // passed in.
        if (!file.exists()) {
            pathlist = null;
            return pathlist;
        }

        File[] files = file.listFiles();

        if (files != null) {

            for (File f : files) {

                if (f.isDirectory()) {

                    fileStuffFilter(f, postfix, pathlist);

                } else {

                    if (f.getName().toLowerCase().endsWith(
                            postfix.toLowerCase())) {
                        pathlist.add(f.getAbsolutePath());
                    }

                }
            }
        }

        return pathlist;

    }
    
    /**
     * 文件查找，可直接查找SD卡根目录文件 此方法用递归调用
     * 
     * @param file
     *            搜索的目录 SD卡的根目录
     * @param postfix
     *            要搜索的文件的后缀名
     * @param cancelFile
     *            不用搜索的文件
     * @param pathlist
     *            存搜索到的文件的链表
     * @return 搜索到的文件的链表
     */
    public static List<String> fileStuffFilter(File file, String postfix,
            File cancelFile, List<String> pathlist) {
        if (pathlist == null) {
            pathlist = new ArrayList<String>();
        }

        if (!file.exists()) {
            pathlist = null;
            return pathlist;
        }

        File[] files = file.listFiles();

        if (files != null) {

            for (File f : files) {

                if (f.isDirectory()) {
                    // Only directories directly under the start directory are compared with
                    // cancelFile's name. Deeper calls pass new File(""), whose empty name matches
                    // no directory, so nothing below the first level is skipped.
                    if (!f.getName().equals(cancelFile.getName())) {
                        fileStuffFilter(f, postfix, new File(""), pathlist);
                    }

                } else {

                    if (f.getName().toLowerCase().endsWith(
                            postfix.toLowerCase())) {
                        pathlist.add(f.getAbsolutePath());
                    }

                }
            }
        }

        return pathlist;

    }
    
    /**
     * 文件查找，可直接查找SD卡根目录文件 此方法用递归调用 适用于比较大的SD卡
     * 
     * @param file
     *            搜索的目录 SD卡的根目录
     * @param filename
     *            要搜索的文件名
     * @return 搜索到的文件的绝对路径
     */
    public static String fileFilter(File file, String filename) {
        // Searches file and its subfolders; returns the first match, ignoring case, or null.
        String path = null;

        if (file.exists()) {

            File[] files = file.listFiles();

            if (files != null) {

                for (File f : files) {

                    // Subfolders are searched depth-first in the order listFiles returns, and the
                    // first match found ends the whole search.
                    if (f.isDirectory()) {

                        path = fileFilter(f, filename);
                        if (path != null) {
                            return path;
                        }

                    } else {

                        if (filename.toLowerCase().equals(
                                f.getName().toLowerCase())) {

                            return f.getAbsolutePath();
                        }

                    }
                }
                return path;
            }
        }
        return path;
    }
    
    
    
    /**
     * 格式化文件长度输出
     * 
     * @param length
     *            文件长度
     * @return 文件长度标志
     */
    public static String formMatFileSize(long length) {

        String resultSize = "";

        String[] fileSize = {"B","KB","MB"};
        int index = 0;

        // Uses integer division by 1024 and stops at MB. For example, 1536 gives "1KB", truncated
        // rather than rounded, and 3221225472 stays at the MB unit as "3072MB".
        while(length>=1024 && index < fileSize.length - 1){
        	length = length/1024;
        	index++;
        }
        
        resultSize = Math.round(length)+fileSize[index];

        return resultSize;

    }

    /**
     * 删除指定文件
     * 
     * @param name
     *            相对路径
     */
    public static boolean deleteFile(Context context, String name) {

    	// The storage root and name are joined with no separator, so name must begin with "/",
    	// e.g. "/folder/a.png".
    	String filepath = getStoragePath(context) + name;
    	File f = new File(filepath);
        boolean result = true;

        // A missing path returns true. For a directory, only its contents are removed,
        // recursively, and the result is that of the last child processed; the directory itself
        // stays.
        if (f.exists()) {

            if (f.isFile()) {

                result = f.delete();

            } else if (f.isDirectory()) {

                String[] filelist = f.list();

                for (int i = 0; i < filelist.length; i ++) {

                    result = deleteFile(context, name + "/" + filelist[i]);

                }
            }
        }
        return result;

    }

    /**
     * 删除指定文件
     * 
     * @param filepath
     *            绝对路径
     */
    public static long deleteAbosluteFile(String filepath) {

        File f = new File(filepath);

        if (f.exists()) {

            if (f.isFile()) {

                // The length is added to size before delete runs, whatever delete returns.
                FileUtil.size += f.length();
                f.delete();

            } else if (f.isDirectory()) {

                // Directories are emptied recursively but not removed; the return value is the
                // shared running total, not this call's share.
                String[] filelist = f.list();

                for (int i = 0; i < filelist.length; i++) {

                    FileUtil.deleteAbosluteFile(filepath + "/" + filelist[i]);

                }
            }
        }
        return size;

    }

    /**
     * 创建文件夹，并在name不为空时在其中创建该文件
     * 
     * @param filepath
     *            文件夹的路径
     * @param name
     *            文件名
     */
    public static File newFile(Context context, String filepath, String name) {

    	// Creates any missing folders, and with a non-empty name also creates that file empty if
    	// it does not exist. Returns the directory when name is empty, the file otherwise, or null
    	// if creating the file failed.
    	File file = new File(filepath);

    	if(!file.exists()) {
    		file.mkdirs();
    	}
        if (!TextUtils.isEmpty(name)) {
            file = new File(filepath, name);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                	file = null;
                }
            }
        }

        return file;

    }

    /**
     * 复制单个文件
     * 
     * @param oldPath
     *            String 原文件路径 如：c:/fqf.txt
     * @param newPath
     *            String 复制后路径 如：f:/fqf.txt
     */

    public static boolean copyFile(String oldPath, String newPath) {

        boolean isok = true;

        try {

            int byteread = 0;

            File oldfile = new File(oldPath);

            if (oldfile.exists()) {

                // Overwrites newPath. Returns false when oldPath is missing or when any exception
                // occurs during the copy.
                InputStream inStream = new FileInputStream(oldPath);

                FileOutputStream fs = new FileOutputStream(newPath);

                byte[] buffer = new byte[1024];

                while ((byteread = inStream.read(buffer)) != -1) {

                    fs.write(buffer, 0, byteread);

                }
                fs.flush();
                fs.close();
                inStream.close();
            } else {
                isok = false;
            }

        } catch (Exception e) {

            e.printStackTrace();
            isok = false;

        }

        return isok;

    }
    
    /** 
     * 以读写方式打开随机访问文件 
     * @param filepath 本地保存的文件的路径 
     * @param isDelTask 为true时先删除已存在的文件 
     */ 
    public static RandomAccessFile getRandomAccessFile(String filepath,boolean isDelTask){
    	try {
        	File file = new File(filepath);
        	// With isDelTask true, an existing file is removed so the new one starts empty. With
        	// false, createNewFile leaves the existing file and its bytes in place. Returns null
        	// on any IO failure.
        	if(file.exists()){// 本地文件存在
        		if(isDelTask){
        			file.delete();
        		}
            }
        	file.createNewFile();
        	
        	return new RandomAccessFile(file, "rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return null;
    	

    	
    } 
    
    /**
     * 文件重命名
     * @param olaFileName
     * @param newFileName
     * @return
     */
    public static boolean renameFile(String olaFileName, String newFileName) {
		boolean isok = false;

		File oldFile = new File(olaFileName);
		File newFile = new File(newFileName);

		// Renames only when the source exists and the target name is free; otherwise returns false
		// and touches neither file.
		if (oldFile.exists() && !newFile.exists()) {
			isok = oldFile.renameTo(newFile);
		}

		return isok;
	}
    
    /**
     * 取得真实文件名(不包括后缀)
     * @param absolutePath
     * @return
     */
    public static String getReallyFileName(String absolutePath) {
    	String reallyFileName = null;
    	if (!TextUtils.isEmpty(absolutePath)) {
    		File f = new File(absolutePath);
    		String fileName = f.getName();
    		// Drops the last four characters, which assumes a three-letter extension:
    		// "/sd/dl/game.apk" gives "game". A name shorter than four characters throws
    		// StringIndexOutOfBoundsException.
    		reallyFileName = fileName.substring(0, fileName.length() - 4);// 截取后缀
    	}
    	return reallyFileName;
    }

    
    /**
     * 安装已下载的应用
     * @param context
     * @param fileName
     */
    public static void installedAPK(Context context, String fileName) {
		// The file is looked up directly under DOWNLOAD_PATH, not in the ad image folder; nothing
		// happens if it is missing.
		String fileFullPath = getStoragePath(context) + File.separator + Const.DOWNLOAD_PATH + fileName;
		File file = new File(fileFullPath);
		if(file.exists()) {
			 Intent intent = new Intent(Intent.ACTION_VIEW);
             // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity,
             // such as an application context.
             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             intent.setDataAndType(Uri.fromFile(new File(fileFullPath)), "application/vnd.android.package-archive");
             context.startActivity(intent);
		}
	}
}

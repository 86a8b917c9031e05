/*
 * Static helpers that copy a View's drawing cache into a Bitmap, and that save or load PNG files
 * in a revoeyes folder. The folder sits under external storage when it is mounted and under the
 * data directory otherwise. Saving and loading build the path the same way, so a name saved by one
 * is found by the other.
 */
package com.galtato.guardianlauncher.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmaputilsfoEffect {
	//获取SdCard的目录路径功能 
	public static String getSDPath() { 
		File sdDir = null; 
		boolean sdCardExist = Environment.getExternalStorageState()   
		.equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
		if   (sdCardExist)   {                               
		sdDir = Environment.getExternalStorageDirectory();//获取根目录 
		}   else {
			sdDir=Environment.getDataDirectory(); 
			}   
		
		return sdDir.toString(); 

	} 
	public static void saveFileBitmapforSD(Bitmap bm, String fileName) throws IOException { 
		String path= getSDPath()+"/revoeyes/";
		File dirFile = new File(path); 
		//检测目录是否存在 
		if(!dirFile.exists()){  
			// mkdir creates only the last folder, so the storage root returned by getSDPath must
			// already exist.
			dirFile.mkdir(); 
			} 
		File myCaptureFile = new File(path + fileName); 
		// The file is created or truncated here even when bm is null, which leaves an empty file.
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile)); 
		if (bm != null) {
			// PNG is lossless, so the quality argument has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 1, bos);  
			}  
		bos.flush();    
		bos.close();
		}
	public static Bitmap GetBitmapforDrawingCache(View view) { 
		view.setDrawingCacheEnabled(true);    
		view.buildDrawingCache();   
		Bitmap bitmap = null; 
		if (view.getDrawingCache() != null) {  
			// A copy is made because the cache bitmap is released when the next line disables the
			// cache.
			bitmap = Bitmap.createBitmap(view.getDrawingCache());  }   
		view.setDrawingCacheEnabled(false);  
		return bitmap;
		}
	
	public static Bitmap GetFileBitmapforSD(String fileName) 
{   	
	Bitmap bt = null;
	String filePath = getSDPath() + "/revoeyes/" + fileName;
	
	File mfile = new File(filePath);
	if(mfile.exists()){//若该文件存在
		// Returns null when the file cannot be decoded.
		bt = BitmapFactory.decodeFile(filePath);
		
	}
	
	return bt;
}
}

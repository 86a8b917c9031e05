package com.mivelor.av;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** provides the AntiVir-AN and aivSecon-AN def files
 * from own resources */
public class DefHandler
{
    private static final String TAG = DefHandler.class.getSimpleName();

    public static final String DEFS_FOLDER_NAME = "defs";
    public static final String ANTIVIR_NAME = "antivir-an.def";
    public static final String AIVSECON_NAME = "aivsecon-an.def";

    public static final String RES_ANTIVIR_AN = "antivir_an";
    public static final String RES_AIVSECON_AN = "aivsecon_an";
    
    /** copy def files from resource ID to destination directory */
    static public boolean copyDefinitionFilesFromResource(Context ctx) {
    	int id_antivir_an;
    	int id_aivsecon_an;
    	boolean res = false;
    	
    	Log.d(TAG, "copyDefsFromRes()");
    	// An existing defs directory skips copying and returns false, even if the files inside are
    	// missing or partial.
    	if(checkDefsDir(ctx)) {
    		Log.d(TAG, "for now we assume if DIR exists - DEFs are there");
    	} else {
    		// create defs dir if not exist:
            File d = new File(getDefsDir(ctx));
            
            // When the directory cannot be created, nothing is copied and false is returned.
            if (!d.mkdirs()) {
            	Log.e(TAG, "Unable to create directory");
            } else {
		    	Log.d(TAG, "copying the mini-defs from resource");

		    	try {
				    // Resources are looked up by full "package:raw/name". An unknown name gives id
				    // 0, and openRawResource(0) throws Resources.NotFoundException, which the
				    // RuntimeException catch handles.
				    String res_name = String.format("%s:raw/%s", ctx.getPackageName(), RES_ANTIVIR_AN);
				    Log.d(TAG, "res:"+res_name);
		    		id_antivir_an = ctx.getResources().getIdentifier(res_name, null, null);
				    res_name = String.format("%s:raw/%s", ctx.getPackageName(), RES_AIVSECON_AN);
		    		id_aivsecon_an = ctx.getResources().getIdentifier(res_name, null, null);
		    	
			    	Log.d(TAG,"id_antivir_an:"+id_antivir_an);
			    	Log.d(TAG,"id_aivsecon_an:"+id_aivsecon_an);
	
	            	DefHandler.copyFile(ctx, id_antivir_an, DefHandler.getDefsDir(ctx)+File.separator+ANTIVIR_NAME);
	            	DefHandler.copyFile(ctx, id_aivsecon_an, DefHandler.getDefsDir(ctx)+File.separator+AIVSECON_NAME);
	                // copyFile logs its own I/O errors, so true means both copy calls returned.
	                res = true;
	            	
		    	} catch (NoClassDefFoundError e) {
		    		Log.e(TAG, "Exception: " + e.getMessage());
		    	} catch (RuntimeException e) {
		    		Log.e(TAG, "Exception: " + e.getMessage());
		    	}
            }
    	}
    	return res;
    }

    /** check if definitions folder exists
     * @return true if Definitions folder exists, and false otherwise */
    static public boolean hasDefinitionFilesFolder(Context ctx) {
        return checkDefsDir(ctx);
    }

    /** return the defs directory regardless of its existence */
    static public String getDefsDir(Context ctx) {
        // For example, this gives <filesDir>/defs, and the directory is not created here.
        File fd = ctx.getFilesDir();
        return fd.getAbsolutePath() + File.separator + DefHandler.DEFS_FOLDER_NAME;
    }

    /** static helpers only, no instances */
    private DefHandler() { }

    /** does the defs directory exist under the app's files directory? */
    private static boolean checkDefsDir(Context ctx) {
    	Log.d(TAG, "checkDefsDir()");
        File d = new File(getDefsDir(ctx));
		boolean ret = false;
        if (d.exists() && d.isDirectory())
        {
        	ret = true;
        }
    	Log.d(TAG, "checkDefsDir(): "+ret);
        return ret;
    }
    
    
    /**
     * copy a raw resource to a file
     * @param srcId raw resource id
     * @param fileName destination file path
     */
    private static void copyFile(Context ctx, int srcId, String fileName){
        InputStream inputStream = ctx.getResources().openRawResource(srcId);
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(fileName);
            byte[] buffer = new byte[1024];
            int count = 0;
            // read returns -1 at end of stream; each pass writes up to 1024 bytes.
            while ((count = inputStream.read(buffer, 0, buffer.length)) >= 0) {
            	fileOutputStream.write(buffer, 0, count);
            }
            inputStream.close();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
        	if(e != null && e.getMessage() != null)
        		Log.e(TAG, e.getMessage());
        	else
        		Log.e(TAG, "IOException: message is null");
        }
    }    
}

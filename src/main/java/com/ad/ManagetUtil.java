/*
 * Static helpers for the ad features. They convert JSON into model objects and lists with Gson,
 * report the network type, build a three-button dialog, check and search external storage, start
 * APK install and app launch intents, rename downloaded files and format the clock. The methods
 * share no state and each stands alone. installedAPK resolves its file under
 * FileUtil.getStoragePath, while renameFile resolves under the external storage directory, both
 * below Const.DOWNLOAD_PATH.
 */
package com.ad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 管理类
 *
 */
public class ManagetUtil {
	
	/**
	 * Json对象转为java对象
	 * @param json
	 * @param classOf
	 * @return
	 */
	public static Object JsonToObject(String json, Class<?> classOf){
		Gson gson = new Gson();
		// Gson returns null for null or empty input instead of throwing.
		return gson.fromJson(json,classOf);
	}
	
	/**
	 * json格式转换FolderClasstifyModel list
	 * @param json
	 * @return
	 */
	public static List<FolderClasstifyModel> JsonToFolderClasstifyList(String json){
		Gson gson = new Gson();	
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// FolderClasstifyModel elements rather than generic maps.
		java.lang.reflect.Type type=new TypeToken<List<FolderClasstifyModel>>(){}.getType();
		return gson.fromJson(json,type);
	}
	
	/**
	 * json格式转换Offer list
	 * @param json
	 * @return
	 */
	public static List<Offer> JsonToRaderAdList(String json){
		Gson gson = new Gson();	
		java.lang.reflect.Type type=new TypeToken<List<Offer>>(){}.getType();
		return gson.fromJson(json,type);
	}
	
	/**
	 * 判断网络状态
	 * @param context
	 * @return
	 */
	public static int checkNetWorkInfo(Context context){
		// Result codes: 0 when not connected or on any other network type, 1 for Wi-Fi, 2 for
		// mobile data.
		int flag = 0;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		if (netInfo != null) {
			if (netInfo.isConnected()) {
				if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					flag = 1;
				} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					flag = 2;
				}
			}
		}
		return flag;
		
	}
	
	/**
	 * 创建对话框
	 * @param context
	 * @param title
	 * @param mess
	 * @param posName
	 * @param listener1
	 * @param netName
	 * @param listener2
	 * @param negName
	 * @param listener3
	 * @return
	 */
	public static Dialog createNormalDialog(Context context ,String title,String mess,String posName,DialogInterface.OnClickListener listener1,String netName,DialogInterface.OnClickListener listener2,String negName,DialogInterface.OnClickListener listener3){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// Pads the message with a leading newline and two tabs and a trailing newline.
		builder.setMessage("\n\t\t"+mess+"\n");
		builder.setPositiveButton(posName,listener1);
		builder.setNeutralButton(netName, listener2);
		builder.setNegativeButton(negName, listener3);
		Dialog  dialog = builder.create();
		return dialog;
	}
	/**
	 * 判断SD是否存在
	 * @return
	 */
	public static boolean SDExist(){
		boolean flag = false;
		String status = Environment.getExternalStorageState();
		// Only a fully mounted state counts; a read-only mount gives false.
		if(status.equals(Environment.MEDIA_MOUNTED)){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 在目录及其子目录中查找指定文件
	 * @param baseDirName
	 * @param targetFileName
	 * @return
	 */
	public static boolean findFiles(String baseDirName,String targetFileName){
		/**
		 * 算法简述：
		 * 从某个给定的需查找的文件夹出发,搜索该文件夹的所有子文件夹及文件,
		 * 若为文件,则进行匹配,匹配成功则返回
		 * 若为子文件夹,则进行递归。
		 */

		File baseDir = new File(baseDirName); // 创建一个File对象
		if (baseDir.isDirectory()) { // 判断是否为目录
			String[] filelist = baseDir.list();
			for (int i = 0; i < filelist.length; i++) {
				// Paths are joined with "/", and the search is depth-first, returning at the first
				// match.
				File readfile = new File(baseDirName + "/" + filelist[i]);
				if (!readfile.isDirectory()) {
					String tempName = readfile.getName();
					// Matches by exact, case-sensitive file name only, so "a.apk" is found in any
					// subfolder at any depth.
					if (targetFileName.equals(tempName)) {
						return true; // 匹配成功，返回
					}
				} else if (readfile.isDirectory()) {
					if (findFiles(baseDirName + "/" + filelist[i], targetFileName)) {
						return true;
					}
				}
			}
		}

		return false;
	}
	
	/**
	 * 安装APK
	 * @param context
	 * @param apkName
	 */
	public static void installedAPK(Context context, String apkName){
		// apkName is appended straight onto Const.DOWNLOAD_PATH with no separator in between.
		String fileName = FileUtil.getStoragePath(context) + File.separator + Const.DOWNLOAD_PATH + apkName;
		// Does nothing when the file is missing.
		if(new File(fileName).exists()){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed to start an activity from a context that is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(fileName)),"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
	
	/**
     * 打开APP
     * @param packageName
     */
    public static void openApp(Context context,String packageName){
        PackageManager mPackageManager = context.getPackageManager();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageName);
        // Lists the package's launcher activities and starts the first one found.
        List<ResolveInfo> apps = mPackageManager.queryIntentActivities(resolveIntent, 0);
        if (apps.size() > 0){
            ResolveInfo ri = apps.iterator().next();
            if (ri != null ){
                String className = ri.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName, className);
                intent.setComponent(cn);
                context.startActivity(intent);
            }
        }else{
 
        	 // Shown when the package has no launcher activity, including when it is not
        	 // installed.
        	 Toast toast = Toast.makeText(context, "apk file error!",1500);
          toast.show();
        }
    }
    
    /**
     * 重命名文件
     * @param olaName
     * @param newName
     * @return
     */
    public static boolean renameFile(String olaName,String newName){
		boolean flag = false;
		File oldFile = new File(Environment.getExternalStorageDirectory(), Const.DOWNLOAD_PATH + olaName);
		File newFile = new File(Environment.getExternalStorageDirectory(), Const.DOWNLOAD_PATH + newName);
		// Renames only when the source exists and the target does not; otherwise, or if renameTo
		// fails, returns false.
		if(oldFile.exists() && !newFile.exists()){
			flag = oldFile.renameTo(newFile);
		}
		return flag;
	}
  /*获取时间*/
  public static String getTime(){
	  Date currentDate = new Date();
	  // Builds "H:MM" with the hour unpadded and the minutes padded to two digits, so 9:05 gives
	  // "9:05" and 14:30 gives "14:30".
	  return new StringBuilder().append(currentDate.getHours()).append(":").append((new StringBuilder()).append(currentDate.getMinutes()).toString().length() == 1 ? ("0"+currentDate.getMinutes()) : currentDate.getMinutes()).toString();
  }
  public static int getDate(){
	  Calendar c=Calendar.getInstance();
	  // Day of the month in the default time zone, 1 to 31.
	  return c.get(Calendar.DAY_OF_MONTH);
  }
  
  
}

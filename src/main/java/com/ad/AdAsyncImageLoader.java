/*
 * Loads images for given URLs with an in-memory cache, a local file cache and an HTTP fallback,
 * and delivers them asynchronously. loadDrawable answers from the memory map when it can.
 * Otherwise it queues a background task that runs loadImageFromUrl, stores the result in the map
 * and posts it through a Handler, so the ImageCallback runs on the caller's thread.
 * loadImageFromUrl checks the file cache through FileUtil, then downloads with httpGet and saves
 * the bytes before decoding them. It falls back to the bundled logo drawable when nothing usable
 * arrives.
 */
package com.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galtato.guardianlauncher.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.ProxySelector;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/** 
 * 异步图片加载工具类 
 *  
 */  
public class AdAsyncImageLoader {  
    // 图片缓存器  
    private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());  
    /**
     * Single shared instance, created by the first getImgInstance call.
     */
    private static AdAsyncImageLoader Instance;  
    /**
     * Context from the first getImgInstance call, used for file paths and resources for the whole
     * life of the singleton.
     */
    private Context context;
    
    private AdAsyncImageLoader(Context context){
    	this.context = context;
    }
    
    /**
     * Lazily creates the singleton under the class lock; the context passed on any later call is
     * ignored.
     */
    public static synchronized AdAsyncImageLoader getImgInstance(Context context) {  
        if (Instance == null) {  
            Instance = new AdAsyncImageLoader(context);  
        }  
        return Instance;  
    }  
    
	/**
     * 图片加载
     * 
     * @param  imgUrl 图片URL
     * @param imageCallback 图片callback
     * @return 图片数据
     */  
    public Drawable loadDrawable(final String imgUrl, final ImageCallback imageCallback) {  
        // A no-argument Handler binds to the Looper of the thread calling loadDrawable, so that
        // thread needs a Looper, and the callback later runs on it.
        final Handler handler = new Handler() {  
            public void handleMessage(Message message) {  
                switch (message.what) {  
                // What 0 is the only message the background task sends, with the loaded drawable
                // as obj.
                case 0:  
                    Drawable drawable = (Drawable) message.obj;
                    if(imageCallback !=null){
                    	imageCallback.imageLoaded(drawable, imgUrl);  
                    }
                    break;  
                }  
            }  
        };  
        
        // If the image cache is available and this image is inside it  
        if (imageCache.containsKey(imgUrl)) {  
        	// A hit needs both the key and a live soft reference; entries whose drawable was
        	// collected, or stored as null after a failed load, fall through and load again.
        	SoftReference<Drawable> softReference = imageCache.get(imgUrl);
        	Drawable drawable = softReference.get();  
        	if (drawable != null) {  
        		// With more than ten entries, a hit empties the whole map, but the drawable just
        		// read is still returned because it is held in a local. For example, with 11
        		// entries every later request goes back to disk or network.
        		if(imageCache.size()>10){
                	imageCache.clear();  
                }
                return drawable; 
            } 
        	
        }  
        
        // On a miss the image arrives only through the callback, so a null return means the load
        // is pending.
        getImgFromUrl(imgUrl, handler);  
        return null;  
    }  
    
    /**
     * 显示指定位置的图片
     * @param Url 图片的http地址
     * @param handler 处理器
     */
    private void getImgFromUrl(final String Url,final Handler handler) {
        ThreadPool.getInstance().addTask(new Runnable() {  
            public void run() {  
                Drawable bitmapDrawable = loadImageFromUrl(Url); 
                // The entry is stored even when loading returned null, and only non-null drawables
                // are posted, so a failed load produces no callback.
                imageCache.put(Url, new SoftReference<Drawable>(bitmapDrawable));  
                if (bitmapDrawable != null && handler != null) {  
                    Message message = handler.obtainMessage(0, bitmapDrawable);  
                    handler.sendMessage(message);  
                }  
            }  
        });
    }  
  
    /** 
     * 从指定的url中加载图片 
     *  
     * @param url 图片地址
     * @return 图片
     */  
    private Drawable loadImageFromUrl(String url) {  
    	Drawable temp;  
		InputStream inputStream = null;
		try {
			String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
			 // A previously saved file is decoded from disk with no network request.
			 if(FileUtil.isFileExist(context, fileName)) {
				 return FileUtil.getLocalImage(context, fileName);
			 }
			   inputStream = httpGet(url); 
				if(null != inputStream) {
					if(!TextUtils.isEmpty(fileName)){
						 // The stream is written to the image folder first and then decoded from
						 // that path, which also fills the file cache for the next request.
						 String filePath = FileUtil.saveImage(context, fileName, inputStream);
						  temp = Drawable.createFromPath(filePath);
					}else{
						temp =context.getResources().getDrawable(R.drawable.launcher_logo);
					}
					
				}else{
					temp =context.getResources().getDrawable(R.drawable.launcher_logo);
				}
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
			temp =context.getResources().getDrawable(R.drawable.launcher_logo);
		} finally {
			if(null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return temp;  
    }  
      
    /** 
     * 采用get方式提交数据 
     *  
     * @param Url 图片地址
     * @return 图片流
     */  
    private  InputStream httpGet(String Url) {  
        // Each call uses a new client with the connect and read timeouts of Const. The body stream
        // is returned only on status 200, otherwise null, and the caller closes it.
        HttpGet getMethod = new HttpGet(Url);  
        HttpResponse httpResponse;  
        try { 
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, Const.HTTP_CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, Const.HTTP_READ_TIMEOUT);
            DefaultHttpClient httpClient = new DefaultHttpClient(params); 
            // through the proxy of the JVM's settings, as HttpURLConnection goes
            httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
            // Protocol and IO failures are printed and end in the null return below.
            httpResponse = httpClient.execute(getMethod); 
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  //判断是否连接成功
                return httpResponse.getEntity().getContent();  
            }  
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return null;  
    }  

	
	/** 
     * 图片加载的callback 
     *  
     */  
    public interface ImageCallback {  
        /**
         * Called on the Handler's thread with the loaded drawable and the same URL string given to
         * loadDrawable, so one callback can tell several requests apart.
         */
        public void imageLoaded(Drawable imageDrawable, String imageUrl);  
    }  
}

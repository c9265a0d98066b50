/*
 * Lazily created singleton that downloads drawables for a fixed list of URLs on a background
 * thread and lets callers block until a given image is ready. fetch walks the URL list in order,
 * storing each drawable in a synchronized map and then releasing that URL's Lock. getAndWait
 * returns a stored image at once, or else waits on the same Lock before reading the map again.
 * getNowDateByFormat is an unrelated static date helper.
 */
package com.ValnoMex.PayCore.utils;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageFetchManager {

	/**
	 * The URLs to download, which also serve as keys of drawables and locks.
	 */
	private List<String> imageUrls;
	private static WebRequestParser parser;
	private boolean fetching = false;
	private Map<String,Drawable> drawables;
	/**
	 * One Lock per URL, created only at construction, so names outside the initial list have no
	 * entry.
	 */
	private HashMap<String,Lock> locks;
	private static ImageFetchManager instance ;
	
	private ImageFetchManager(List<String> imagesUrls){
		imageUrls = imagesUrls;
		parser = new WebRequestParser();
		drawables = Collections.synchronizedMap(new HashMap<String,Drawable>());
		locks = new HashMap<String,Lock>();
		initLocks();
	}
	
	private void initLocks() {
		if(imageUrls != null){
			for(String image_name : imageUrls){
				locks.put(image_name, new Lock());
			}
		}
	}
	
	/**
	 * Only the first call's list is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static ImageFetchManager getInstance(List<String> imagesUrls){
		if(instance == null){
			instance = new ImageFetchManager(imagesUrls);
		}
		return instance;
	}
	
	/**
	 * Returns null until the list-taking overload has run at least once.
	 */
	public static ImageFetchManager getInstance(){
		return instance;
	}
	
	public void fetch(){
		new Thread(new Runnable(){
			public void run(){
				// A call made while a pass is still running starts a thread that exits at once.
				if(!fetching){
					fetching = true;
					for(String image_name:imageUrls){
						Drawable image = parser.ImageOperations(image_name);
						// The drawable is stored before unlocking, so a waiter that wakes up finds
						// it in the map.
						drawables.put(image_name, image);
						try{
							locks.get(image_name).unlock();
						}catch(Exception e){
							e.printStackTrace();
						}
						
					}
					fetching = false;
				}
			}
		}).start();
	}
	
	public Drawable getAndWait(String image_name){
		if(image_name == null){
			return null;
		}else{
			Drawable image = drawables.get(image_name);
			if(image == null){
				try{
					// A name with no Lock makes locks.get return null, and the resulting exception
					// is caught and logged; the method then returns whatever the map holds, which
					// can still be null.
					locks.get(image_name).lock(10000);
				}catch(Exception e){
					Log.e("ImageFetchManager", "error on locking " +image_name + " : "+e.getMessage());
				}
				Log.i("ImageFetchManager", "returning "+image_name);
				return drawables.get(image_name);
			}else{
				return image;
			}
		}
	}
	
	/**
	 * Shifts now by day_diff days, then hour_diff hours, formats with the given pattern and
	 * URL-encodes the result; if encoding is unsupported the unencoded string is returned.
	 */
	public static String getNowDateByFormat(int day_diff, String format, int hour_diff) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, day_diff);
		calendar.add(Calendar.HOUR_OF_DAY, hour_diff);
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		String res = dateFormat.format(calendar.getTime());
		try {
			// URLEncoder turns a space into "+" and ":" into "%3A", so a time pattern with a space
			// yields an encoded string.
			res = URLEncoder.encode(res, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return res;
	}
}

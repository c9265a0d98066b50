/*
 * WebView with JavaScript enabled that tracks whether the current page has finished loading and
 * lets worker threads block until it has. Links are loaded in the same view after the flag is
 * cleared, and onPageFinished sets the flag, releases loadingLock and closes any progress dialog.
 * A read-write lock guards the flag between these callbacks and getFinishedStatus.
 */
package com.ValnoMex.PayCore.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ProgressedWebView extends WebView {
	private Context context;
	/**
	 * Starts false, so the first page counts as unfinished until onPageFinished runs.
	 */
	public boolean mFinishedLoading;
	private ProgressDialog progressDialog;
	private String progressMessage = "Loading...";
	private final ReadWriteLock finishedStatusLock = new ReentrantReadWriteLock();
	private final com.ValnoMex.PayCore.utils.Lock loadingLock;
	
	public ProgressedWebView(Context context) {
		super(context);
		this.context = context;
		// Enable javaScript
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			// Clears the flag before loading, then returns true so navigation stays inside this
			// view.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				finishedStatusLock.writeLock().lock();
				try{
					mFinishedLoading = false;
				}finally{
					finishedStatusLock.writeLock().unlock();	
				}
			
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				finishedStatusLock.writeLock().lock();
				try{
					mFinishedLoading = true;
					// The waiter is released while the write lock is held, in the same step as
					// setting the flag.
					loadingLock.unlock();
				}finally{
					finishedStatusLock.writeLock().unlock();	
				}
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		});
		
		loadingLock = new com.ValnoMex.PayCore.utils.Lock();
	}
	
	/**
	 * Blocks the caller until a page finishes loading; must not be called on the UI thread,
	 * since the callbacks that release it run there.
	 */
	public void waitUntilFinishLoading(){
		// If a page has already finished, this returns at once without touching loadingLock.
		if(!getFinishedStatus()){
			try {
				loadingLock.lock();
			} catch (InterruptedException e) {
				Log.e("elia","error locking "+e.toString());
			}
		}
	}
	
	public boolean getFinishedStatus(){
		finishedStatusLock.readLock().lock();
		try{
			return mFinishedLoading;
		}finally{
			finishedStatusLock.readLock().unlock();
		}
	}
  
	public void showPorgress(){
		if(!mFinishedLoading){
			// Indeterminate and cancelable; onPageFinished dismisses it.
			progressDialog = ProgressDialog.show(context, "", progressMessage, true, true);
		}
	}
	
	public void showPorgress(String message){
		if(!mFinishedLoading){
			progressDialog = ProgressDialog.show(context, "", message, true, true);
		}
	}
	
	public void setProgressBarMessage(String msg){
		// Affects only later calls to the no-argument showPorgress; a dialog already showing keeps
		// its text.
		progressMessage = msg;
	}
    
}

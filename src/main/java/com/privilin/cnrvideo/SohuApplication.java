/*
 * Application class that, at process start, points the shared video cache at a "cnr" folder inside
 * the app's cache directory. It also holds a PreloadActivity and a NewActivity reference that
 * other code sets and reads.
 */
package com.privilin.cnrvideo;

import android.app.Application;

import com.privilin.cnrvideo.medium.SohuVideoPhoneCache;

import java.io.File;

public class SohuApplication extends Application {
	public static final boolean DEBUG = true;
	
	private PreloadActivity mPreloadActivity = null;
	private NewActivity mNewActivity = null;
	
	public PreloadActivity getmPreloadActivity() {
		return mPreloadActivity;
	}

	public void setmPreloadActivity(PreloadActivity mPreloadActivity) {
		this.mPreloadActivity = mPreloadActivity;
	}

	public NewActivity getmNewActivity() {
		return mNewActivity;
	}

	public void setmNewActivity(NewActivity mNewActivity) {
		this.mNewActivity = mNewActivity;
	}

	@Override
    public void onCreate() {
        super.onCreate();
        
        File cacheDir = this.getApplicationContext().getCacheDir();
        // The path is the cache directory plus "/cnr/", trailing slash included, for example
        // "<cacheDir>/cnr/".
        SohuVideoPhoneCache.setCacheDir(cacheDir.toString() + "/cnr/");
	}
	
}

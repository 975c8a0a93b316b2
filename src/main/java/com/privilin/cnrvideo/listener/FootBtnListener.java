/*
 * Handles taps on the footer tab buttons. Each recognised id clears the async image loader's key
 * and starts the matching screen. After that the current activity is finished, unless it is
 * NewActivity itself.
 */
package com.privilin.cnrvideo.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.privilin.cnrvideo.NewActivity;
import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.util.AsyncImageLoader;

public class FootBtnListener implements View.OnClickListener{
	  public void onClick(View v) {
			if(v.getId()==R.id.imgbtnNew){
				
				// This tab uses an explicit class with CLEAR_TOP|SINGLE_TOP, so an existing
				// NewActivity is brought forward instead of a new one being stacked.
				Intent intent = new Intent(v.getContext(),NewActivity.class);
				
				AsyncImageLoader.delKey();
				
			
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				v.getContext().startActivity(intent);
			}else if(v.getId()==R.id.imgbtnRank){
				Intent intent = new Intent("com.privilin.cnrvideo.action.rank");
				
				
				AsyncImageLoader.delKey();
				
				
				v.getContext().startActivity(intent);
			}
			else if(v.getId()==R.id.imgbtnCategory){
				Intent intent = new Intent("com.privilin.cnrvideo.action.category");
				
				AsyncImageLoader.delKey();
				
				
				v.getContext().startActivity(intent);
			}else if(v.getId()==R.id.imgbtnCollect){
				Intent intent = new Intent("com.privilin.cnrvideo.action.preload");
				
				AsyncImageLoader.delKey();
				
				
				v.getContext().startActivity(intent);
			}else if (v.getId()==R.id.imgbtnMore) {
				Intent intent=new Intent("com.privilin.cnrvideo.action.more");
				
				AsyncImageLoader.delKey();
				
				
				v.getContext().startActivity(intent);
			}			
			// This runs for every click, even one with an unrecognised id. The view's context must
			// be an Activity or the cast throws. Keeping NewActivity unfinished leaves it in the
			// back stack beneath the other tabs.
			Activity activity=(Activity) v.getContext();
			if(activity.getClass()!=NewActivity.class)
			{
				activity.finish();
			}
				
	  }
}

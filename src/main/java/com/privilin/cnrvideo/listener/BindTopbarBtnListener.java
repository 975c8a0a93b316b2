/*
 * Wires an activity's top bar: the search button opens the search screen by intent action. The
 * history button opens cloud playback for a logged-in user and local play history otherwise. Any
 * exception or Error while binding is logged, not thrown.
 */
package com.privilin.cnrvideo.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.util.LogUtil;

public class BindTopbarBtnListener {
	
	/**
	 * The current screen's history button, looked up by bindAllBtnListener.
	 */
	public static ImageButton imgbtnHistory;
	/**
	 * Call this after the activity's content view is set, because both buttons are found by id. If
	 * the search button is missing, the NullPointerException is caught and logged, and the history
	 * button is then left unbound.
	 */
	public static void bindAllBtnListener(Activity activity){
		 try{
			ImageButton imgbtnSearh=(ImageButton)activity.findViewById(R.id.imgbtnSearch);
			imgbtnHistory=(ImageButton)activity.findViewById(R.id.imgbtnHistory);
			
						imgbtnSearh.setOnClickListener(new View.OnClickListener(){
	
							public void onClick(View v) {
								Intent intent = new Intent("com.privilin.cnrvideo.action.search");				
								v.getContext().startActivity(intent);	
							}
						});
			
				//历史播放记录
						imgbtnHistory.setOnClickListener(new View.OnClickListener(){

							public void onClick(View v) {
								Intent intent = null;
								// A user counts as logged in only when Mconst.user is present, has
								// status 0 and has a non-null id. Any other case falls through to
								// the local history action.
								if(Mconst.user!=null&&Mconst.user.getStatus()==0&&Mconst.user.getId()!=null){
								intent = new Intent("com.privilin.cnrvideo.action.cloudplay");
								}
								else
								{							
								intent = new Intent("com.privilin.cnrvideo.action.playhistory");	
								}
								v.getContext().startActivity(intent);	
							 }
						});
		  } catch (Exception e) {
	           LogUtil.printStackTrace(e);
	      } catch (Error er) {
		  LogUtil.printStackTrace(er);
		 }
		
		
	}
	
	
}

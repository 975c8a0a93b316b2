/*
 * Shows the "more" menu screen, where four table rows open the collection, feedback, apps and
 * about screens. Shared helpers wire the top bar, and this code wires the bottom navigation bar.
 * onCreate must set the content view before findViews and addFootBarListener look up their views.
 * The top bar is bound again on every restart, and the more button's background is cleared when
 * the activity is destroyed.
 */
package com.privilin.cnrvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TableRow;

import com.privilin.cnrvideo.listener.BindTopbarBtnListener;
import com.privilin.cnrvideo.listener.FootBtnListener;

public class MoreActivity extends Activity {

	private ImageButton imgbtnserch;
	private ImageButton imgbtnMore;
	
	private TableRow rowCollection;
	
	private TableRow rowFeeback;
	
	private TableRow 	rowApp;
	
	private TableRow	rowAboutme;
	
	/**
	 * One listener serves all four rows and chooses the screen by the clicked view's id; any other
	 * id does nothing, and an exception from starting an activity is only printed.
	 */
	private View.OnClickListener rowOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			try
			{
				int vid = v.getId();
				
				if(vid == R.id.more_page_row1) 	// 收藏
				{
					Intent it = new Intent(MoreActivity.this,CollectActivity.class);
					
					startActivity(it);
				}
				else if(vid == R.id.more_page_row2)	// 反馈
				{
					Intent it = new Intent(MoreActivity.this,FeedbackActivity.class);
					
					startActivity(it);
				}
				else if(vid == R.id.more_page_row3)	// 应用
				{
					Intent it = new Intent(MoreActivity.this,ProductActivity.class);
					
					startActivity(it);
					
				
				}
				else if(vid == R.id.more_page_row4)	// 关于
				{
					Intent it = new Intent(MoreActivity.this,AboutmeActivity.class);
					
					startActivity(it);
					
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
	};
	// 添加引导栏点击事件
	private void 	addFootBarListener() {
		
		// One shared FootBtnListener handles four footer buttons; the more button gets no listener
		// but is given the my_over background, and the search button is hidden.
		FootBtnListener listener 	= new FootBtnListener();
		
		ImageButton 	imgbtnNew 	= (ImageButton) this.findViewById(R.id.imgbtnNew);
		ImageButton	imgbtnRank 	= (ImageButton) this.findViewById(R.id.imgbtnRank);
		ImageButton	imgbtnCategory 	= (ImageButton) this.findViewById(R.id.imgbtnCategory);
		ImageButton	imgbtnCollect 	= (ImageButton) this.findViewById(R.id.imgbtnCollect);
		
		imgbtnMore 	= (ImageButton) this.findViewById(R.id.imgbtnMore);
		
		imgbtnserch 	= (ImageButton) this.findViewById(R.id.imgbtnSearch);
		imgbtnserch.setVisibility(View.GONE);
		
		imgbtnNew.setOnClickListener(listener);
		imgbtnRank.setOnClickListener(listener);
		
		imgbtnCategory.setOnClickListener(listener);
		imgbtnCollect.setOnClickListener(listener);	
		
		imgbtnMore.setBackgroundResource(R.drawable.my_over);
		
	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Everything after super.onCreate sits in this try, so a failure in findViews skips the
		// top bar and footer wiring that follows.
		try{
			super.onCreate(savedInstanceState);
			
			// Must come before setContentView, since requesting a window feature after the content
			// is set throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			this.setContentView(R.layout.more_layout);
			
			this.findViews();
			
			
			BindTopbarBtnListener.bindAllBtnListener(this);
			// 添加引导栏事件
			this.addFootBarListener();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	

	@Override
	protected void onRestart() {
		BindTopbarBtnListener.bindAllBtnListener(this);
		
		super.onRestart();
	}

	
	/**
	 * Assumes the layout holds all four row ids; if one is missing the call on null throws, and
	 * onCreate catches it.
	 */
	private void findViews()
	{
		rowCollection = (TableRow) this.findViewById(R.id.more_page_row1);
		
		rowCollection.setOnClickListener(this.rowOnClickListener);
		
		rowFeeback = (TableRow) this.findViewById(R.id.more_page_row2);
		
		rowFeeback.setOnClickListener(this.rowOnClickListener);
		
		rowApp = (TableRow) this.findViewById(R.id.more_page_row3);
		
		rowApp.setOnClickListener(this.rowOnClickListener);
		
		rowAboutme = (TableRow) this.findViewById(R.id.more_page_row4);
		
		rowAboutme.setOnClickListener(this.rowOnClickListener);
		
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search action is started, and the event still goes to the superclass, so default key
		// handling runs too.
		if( keyCode == KeyEvent.KEYCODE_SEARCH )
		{
			Intent it = new Intent("com.privilin.cnrvideo.action.search");
			
			this.startActivity(it);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	// 释放资源
	private void 	releaseResources() {
		
		// imgbtnMore stays null when addFootBarListener never ran, for example after an earlier
		// failure in onCreate.
		if( imgbtnMore != null)
		{
			imgbtnMore.setBackgroundDrawable(null);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		
		// 释放资源
		this.releaseResources();
		
		super.onDestroy();
	}
	
	
	
}

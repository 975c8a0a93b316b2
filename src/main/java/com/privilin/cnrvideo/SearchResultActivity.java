/*
 * Shows videos matching a keyword. It starts from the "word" extra, puts it in the edit box and
 * requests results through DataProvider. Each response replaces videoDataList and installs a new
 * SearchVideoListAdapter, with a line above the list giving the count. Searching again from this
 * screen goes through click, which saves the word and repeats the request. Tapping a row opens a
 * detail activity chosen by the video's category.
 */
package com.privilin.cnrvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.cnrvideo.adapter.SearchVideoListAdapter;
import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.dba.VideoService;
import com.privilin.cnrvideo.medium.DataProvider;
import com.privilin.cnrvideo.model.Video;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends Activity {

	private ListView listView;
	private List<Video> videoDataList;

	private AutoCompleteTextView edit;
	private String str;
	private TextView textView;
	private VideoService service;

	private SearchVideoListAdapter adapter;
	private RelativeLayout searchlayout;
	private ImageButton imgbtnHistory;
	private RelativeLayout relaLayGetMore;
	
	private View progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		service = new VideoService(this);
		
		setContentView(R.layout.searchresult);
		videoDataList = new ArrayList<Video>();
		
		progress=findViewById(R.id.progress);

		View title = findViewById(R.id.freelook_title);
		searchlayout = (RelativeLayout) findViewById(R.id.searchtextlayout);
		imgbtnHistory = (ImageButton)findViewById(R.id.imgbtnHistory);
		imgbtnHistory.setVisibility(View.INVISIBLE);
		
		edit = (AutoCompleteTextView) findViewById(R.id.AutoCompleteTextView01);
		TextView mTextView = (TextView) title.findViewById(R.id.textView);
		textView = (TextView) findViewById(R.id.search_result);
		mTextView.setText("搜索"); // search

		listView = (ListView) findViewById(R.id.searchresult_listview);
		// A load-more footer is attached to the list but set to GONE, so it stays hidden.
		relaLayGetMore = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.video_list_more,null);
		listView.addFooterView(relaLayGetMore);
		relaLayGetMore.setVisibility(View.GONE);

		// A caller must supply the "word" extra, since its length is used on the next lines;
		// SearchActivity.search always puts it.
		str = getIntent().getStringExtra("word");
		edit.setText(str);
		edit.setSelection(str.length());
		loadGalleryData(str);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				
				// position maps straight into videoDataList, the list most recently given to the
				// adapter.
				Video vi=videoDataList.get(position);
				// Movies go to MovieDetailActivity and variety items to VarietyDetailActivity;
				// every other category falls through to TvseriesDetailActivity, and each gets the
				// Video under the "video" key.
				if (vi!=null && vi.getCategoryId()==Mconst.CATEGORY_MOVIE) {
					Intent intent = new Intent(SearchResultActivity.this, MovieDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("video",videoDataList.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}else if(vi!=null && vi.getCategoryId()==Mconst.CATEGORY_VARIETY){
					
					Intent intent = new Intent(SearchResultActivity.this, VarietyDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("video",videoDataList.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Intent intent = new Intent(SearchResultActivity.this,TvseriesDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("video",videoDataList.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Only the search button is handled; clicks from any other view id do nothing.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btSearch:
			hideKeyboard();
			str = edit.getText().toString();
			// An empty box shakes the search layout and shows a short toast, and no request is
			// made.
			if ("".equals(str)) {
				Animation ani = AnimationUtils.loadAnimation(this,R.anim.edit_empty_tips);
				searchlayout.startAnimation(ani);
				Toast.makeText(SearchResultActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			// Saving here lets SearchActivity's history list include the word when it refreshes on
			// resume.
			service.saveSerach(str);
			// The spinner is hidden again by either callback or by the catch block.
			progress.setVisibility(View.VISIBLE);
			loadGalleryData(str);
			break;
		}
	}

	/**
	 * 搜索的视频内容访问
	 * @param string 搜索内容的关键字
	 */
	private void loadGalleryData(String string) {
		try{
			// Percent-encodes the keyword so it fits into the URL; this one-argument form uses the
			// platform default charset.
			String encodeStrSearch = URLEncoder.encode(string);
			// String.format fills the template's placeholders with the encoded keyword followed by
			// these three numbers.
			String str_address = String.format(Mconst.URL_SEARCH_WITHTOTAL,
					encodeStrSearch, 1, 12, 50);
			DataProvider.getInstance().getData(str_address, new DataProvider.DataListener() {
				@Override
				public void onDataReady(DataProvider.DataHolder dataHolder) {
					// When the holder carries no video list, the previous results and the count
					// text stay as they were.
					if (dataHolder.mVideoList!=null) {
						videoDataList = dataHolder.mVideoList;
						adapter = new SearchVideoListAdapter(SearchResultActivity.this, videoDataList);
						listView.setAdapter(adapter);
						// The count comes from the returned list, for example 12 videos yields the
						// text with 12 in it.
						textView.setText("搜到" + videoDataList.size() + "视频节目");
						progress.setVisibility(View.GONE);
					}
				}

				@Override
				public void onNoData(int state) {
					progress.setVisibility(View.GONE);
					textView.setText("对不起没搜到相关节目");
				}
			}, DataProvider.PARSE_VIDEO_LIST);
		}catch(Exception e){
			progress.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

 
	public void hideKeyboard() {

		InputMethodManager m = (InputMethodManager) getBaseContext()

		.getSystemService(Context.INPUT_METHOD_SERVICE);

		// 隐藏软键盘

		m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),

		InputMethodManager.HIDE_NOT_ALWAYS);

	}

}

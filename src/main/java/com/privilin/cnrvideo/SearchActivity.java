/*
 * Search entry screen with three parts: a text box with fixed autocomplete suggestions, eight
 * keyword buttons, and a list of past search words read from VideoService. The button labels are
 * first filled from locally stored words in initBtnView. They are then overwritten when the
 * hot-word request started by loadHotKeyGridview answers through HotWordListener, which also saves
 * the words through the service. The search button, a keyword button and a list row all end in
 * search. search saves the word, reloads the history list and opens SearchResultActivity with the
 * word. hotwordlist is the one list the adapter reads, so it is always refilled in place.
 */
package com.privilin.cnrvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.dba.VideoService;
import com.privilin.cnrvideo.medium.DataProvider;
import com.privilin.cnrvideo.util.SearchUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity {
	private AutoCompleteTextView acTv;
	private ArrayList<String> adviceWords;
	/**
	 * Holds bt01 to bt08 in that order, so index i is labelled with the (i+1)-th hot word.
	 */
	private Button[] bts;

	private ListView listView;
	private SearchAdapter searchAdapter;
	/**
	 * The same instance is handed to SearchAdapter; refreshList and the clear-all branch of click
	 * mutate it in place rather than replacing it, so the adapter keeps showing it.
	 */
	private List<String> hotwordlist;
	private VideoService service;

	private RelativeLayout searchlayout;
	private ImageButton imgbtnHistory;

    private SearchUtils mSearchUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		service = new VideoService(this);
		View title = findViewById(R.id.freelook_title);
		TextView mTextView = (TextView) title.findViewById(R.id.textView);
		mTextView.setText("搜索");
        // The request answers through HotWordListener, whose callback writes into bts, so it
        // relies on initBtnView having already filled that array.
        loadHotKeyGridview();
		acTv = (AutoCompleteTextView) findViewById(R.id.AutoCompleteTextView01);

		// 为其提供数据
		String[] strs = new String[] { "林青霞", "古典", "优米导师", "理想国", "创业", "创新",
				"职场", "80后", "马云", "王利芬", "在路上", "赢在中国", "访谈", "艺术" };

		// Suggestions come only from the fixed array above, not from the hot words or the stored
		// history.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, strs);
		acTv.setAdapter(adapter);
		initBtnView();

		searchlayout = (RelativeLayout) findViewById(R.id.searchtextlayout);
		Button btSearch = (Button) findViewById(R.id.btSearch);
		
		imgbtnHistory = (ImageButton)findViewById(R.id.imgbtnHistory);
		imgbtnHistory.setVisibility(View.INVISIBLE);

		btSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String str = acTv.getText().toString();
				// Only an exactly empty box is rejected, with a shake animation and a toast; text
				// made only of spaces passes on to search.
				if ("".equals(str)) {
					Animation ani = AnimationUtils.loadAnimation(SearchActivity.this, R.anim.edit_empty_tips);
					searchlayout.startAnimation(ani);
					Toast.makeText(SearchActivity.this, "请输入关键字", Toast.LENGTH_LONG)
							.show();
					return;
				}

				search(str);
			}
		});

		listView = (ListView) findViewById(R.id.listView1);
		hotwordlist = new ArrayList<String>();

		listView.setDividerHeight(0);
		listView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

		// Fills the history list once at creation; onResume calls refreshList, which loads it
		// again.
		List<String> words = service.getHotWords();
		hotwordlist.addAll(words);
		searchAdapter = new SearchAdapter(this, hotwordlist);
		listView.setAdapter(searchAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes hotwordlist directly because the list has no header or footer
				// rows, so row i shows word i.
				String str = hotwordlist.get(position);
				search(str);
			}
		});
	}

	private void loadHotKeyGridview() {
        // MessageFormat fills the numbered placeholders of the Mconst template, in order, with
        // these arguments and the version string resource.
        String h_url = MessageFormat.format(Mconst.VIDEO_HOTWORD_URL,
                6,
                getResources().getString(R.string.version_no),
                8,
                2);
        DataProvider.getInstance().getData(h_url, new HotWordListener(), DataProvider.PARSE_HOT_WORD_LIST);
	}

	private class HotWordListener implements DataProvider.DataListener{
        @Override
        public void onDataReady(DataProvider.DataHolder dataHolder) {
            // If the holder carries no SearchUtils or no name list, nothing changes and the
            // buttons keep the labels set by initBtnView.
            if (dataHolder.mSearchUtils != null){
                mSearchUtils = dataHolder.mSearchUtils;
                if (mSearchUtils.getHotNameArrayList() != null){
                    if (!mSearchUtils.getHotNameArrayList().isEmpty())
                        Log.e(SearchActivity.class.toString(), mSearchUtils.getHotNameArrayList().get(0));
                    service.saveHotWords(mSearchUtils.getHotNameArrayList());
                    // Bounded both by the eight buttons and by the list size: with 5 names, bt01
                    // to bt05 are relabelled and bt06 to bt08 keep their earlier text.
                    for (int i = 0; i < 8 && i < mSearchUtils.getHotNameArrayList().size(); i++) {
                        bts[i].setText(mSearchUtils.getHotNameArrayList().get(i));
                    }
                }
            }
        }

        @Override
        public void onNoData(int state) {

        }
    }

	private void initBtnView() {

		bts = new Button[] { (Button) findViewById(R.id.bt01),
				(Button) findViewById(R.id.bt02),
				(Button) findViewById(R.id.bt03),
				(Button) findViewById(R.id.bt04),
				(Button) findViewById(R.id.bt05),
				(Button) findViewById(R.id.bt06),
				(Button) findViewById(R.id.bt07),
				(Button) findViewById(R.id.bt08)
				};

		adviceWords = service.getHotWords1();
		// The same two bounds as in HotWordListener apply here; an empty list leaves every button
		// with its layout text.
		if (adviceWords.size() > 0)
			for (int i = 0; i < 8 && i < adviceWords.size(); i++) {
					(bts[i]).setText(adviceWords.get(i));
			}
	}

	/**
	 * Resets all eight buttons to the unselected look, so after click highlights the tapped one,
	 * only that one looks selected.
	 */
	public void changeTextBtnStyle() {
		int num = 8;
		for (int i = 0; i < num; i++) {
			bts[i].setBackgroundResource(R.drawable.scroll_unselected_bg);
			bts[i].setTextColor(Color.BLACK);// 黑色
		}
	}

	/**
	 * The clear-all view gets special handling; any other view passed in is cast to TextView and
	 * treated as a keyword button.
	 */
	public void click(View v) {
		int id = v.getId();
		if (R.id.clearall == id) {
			// The stored words are removed first, then the in-memory list is emptied and the
			// adapter notified so the rows vanish at once.
			service.removeAllHotwords();
			hotwordlist.clear();
			searchAdapter.notifyDataSetChanged();
		} else {
			TextView txview = (TextView) v;
			changeTextBtnStyle();
			txview.setTextColor(Color.WHITE);
			txview.setBackgroundResource(R.drawable.sroll_selected_bg);

			String str = txview.getText().toString();
			acTv.setText(str);
			// Puts the cursor after the inserted word, so further typing appends to it.
			acTv.setSelection(str.length());
			search(str);
		}
	}

	/**
	 * The word is saved and the list refreshed before the results screen starts, so the history
	 * already holds it when the user comes back.
	 */
	public void search(String str) {
		service.saveSerach(str);
		refreshList();
		Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
		intent.putExtra("word", str);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		// Runs on every return to this screen, so words saved by SearchResultActivity's own
		// searches also appear.
		refreshList();
		super.onResume();
	}

	/**
	 * 刷新历史版搜索列表
	 */
	public void refreshList() {
		// clear plus addAll keeps the instance the adapter holds; assigning a new list here would
		// leave the adapter showing the old one.
		hotwordlist.clear();
		hotwordlist.addAll(service.getHotWords());
		searchAdapter.notifyDataSetChanged();
	}

	/******************* adapter *********************/

	private class HotWord {
		public TextView hotwordViwe;
	}

	public class SearchAdapter extends BaseAdapter {
		
		Context mContext;
		List<String> list = new ArrayList<String>();
		private LayoutInflater mInflater;

		public SearchAdapter(Context context, List<String> list) {
			// Keeps the caller's list reference in place of the field's initial ArrayList, so
			// changes the activity makes show up after notifyDataSetChanged.
			this.list = list;
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HotWord hotword;
			// A new row is inflated and given a holder only when there is no recycled view;
			// otherwise the holder comes back from the tag.
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.hotword_item, parent,false);
				hotword = new HotWord();
				hotword.hotwordViwe = (TextView) convertView.findViewById(R.id.hotword);
				convertView.setTag(hotword);
			} else {
				hotword = (HotWord) convertView.getTag();
			}

			String str = list.get(position);
			hotword.hotwordViwe.setText(str);
			return convertView;
		}
	}

	public void hideKeyboard() {

		// Hides the soft keyboard attached to the window of whichever view currently has focus.
		InputMethodManager m = (InputMethodManager) getBaseContext()

		.getSystemService(Context.INPUT_METHOD_SERVICE);

		// 隐藏软键盘

		m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),

		InputMethodManager.HIDE_NOT_ALWAYS);

	}
}

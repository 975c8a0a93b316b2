/*
 * Shows a video channel browser with six category buttons, a sliding top panel of type, area and
 * year filters, and results shown either as a poster grid or as a news list. Filter taps change
 * only pending fields while the panel is open. When the panel closes with a change, those values
 * are copied into the committed fields and page one is reloaded. News, fashion and entertainment
 * load NewsVideo items into the list through loadNewsVideoList, and every other category loads
 * Video items into the grid through loadVideoList. Both share one page counter that grows when a
 * scroll stops on the last item, and a response is dropped if the category changed while it was in
 * flight.
 */
package com.privilin.cnrvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.cnrvideo.adapter.ChannelAdapter;
import com.privilin.cnrvideo.adapter.ChannelListAdapter;
import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.listener.FootBtnListener;
import com.privilin.cnrvideo.medium.DataProvider;
import com.privilin.cnrvideo.medium.DataProvider.DataHolder;
import com.privilin.cnrvideo.medium.DataProvider.DataListener;
import com.privilin.cnrvideo.model.NewsVideo;
import com.privilin.cnrvideo.model.Video;
import com.privilin.cnrvideo.util.DialogTools;
import com.privilin.cnrvideo.util.JSONToObj;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.NetTools;
import com.privilin.cnrvideo.views.Panel;
import com.privilin.cnrvideo.views.Panel.OnPanelListener;
import com.privilin.common.imageloader.ImageFetcher;
import com.privilin.common.imageloader.ImageWorker;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends WapForbiddenActivity{
	/**
	 * Result area: made visible by rloadingGone once a list is bound, and hidden while loading or
	 * when the network check fails.
	 */
	private LinearLayout LinearLayListRank;
	private LinearLayout linearLayListLoading;// 列表加载项
	/**
	 * Network error view, shown together with linearLayListLoading whenever a network check fails.
	 */
	private LinearLayout mCheckNetworkLayout;
	private LinearLayout linearLayLoading;// 框加载项

	/**
	 * Empty-state view: shown only by rlinearLayKongVisible and hidden again by the loading
	 * runnables.
	 */
	private LinearLayout linearLayKong;
	private Button btnNews;
	private Button btnMovie;
	private Button btnTvseries;
	private Button btnVariety;
	private Button btnFashion;
	private Button btnEntertainment;

	/**
	 * Category that the shown results and pending requests belong to. Response callbacks compare
	 * it with the category captured when the request was made.
	 */
	private int curCategory = Mconst.CATEGORY_MOVIE;
	/**
	 * Previous category: recorded by the category click and rUpdateFocus, and put back into
	 * curCategory by rResetTitleFocus.
	 */
	private int oldCatetory = Mconst.CATEGORY_MOVIE;

	/**
	 * Committed filters used to build request URLs. The three "all" labels are sent as the literal
	 * "all".
	 */
	private String strTypeName = "全部类型";
	private String strArea = "全部产地";
	private String strYear = "全部年份";

	/**
	 * Pending filter choices set by TvDataAdapter row clicks and used to highlight the selected
	 * rows. They reach the committed fields only in onPanelClosed, and both sets are reset
	 * together on a category change.
	 */
	private String newTypeName = "全部类型";
	private String newArea = "全部产地";
	private String newYear = "全部年份";

	private ImageView imgActiveNew;
	private ImageView imgActiveOld;

	/**
	 * btnCategoryNew is the last category button clicked, and btnCategoryOld is the one
	 * rResetTitleFocus highlights again. Both start as btnMovie.
	 */
	private Button btnCategoryNew;
	private Button btnCategoryOld;

	private ListView mListView;
	private GridView mGridView;
	private RelativeLayout relaLayGetMore;// 获取更多

	/**
	 * Page one replaces the list and builds a new adapter on it. Later pages are appended with
	 * addAll, and the existing adapter is then notified.
	 */
	private List<Video> movieVideoList;
	private ChannelAdapter movieVideoListAdapter;
	private List<NewsVideo> newsVideoList;
	private ChannelListAdapter newsVideoListAdapter;

	String tempStr;

	private Panel topPanel;
	private ListView mCategoryListView;
	private ListView mYearListView;
	private ListView mAreaListView;

	/**
	 * One adapter per filter column, rebuilt each time its filter list arrives. Each stays null
	 * until then, which is why onPanelClosed null-checks them.
	 */
	private TvDataAdapter categoryDataAdapter;
	private TvDataAdapter yearDataAdapter;
	private TvDataAdapter areaDataAdapter;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && topPanel.isOpen()) {
			needToSearchCategory = false;
			topPanel.setOpen(false, true);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Image loader shared by the grid adapter and the news list adapter. It is built once in
	 * onCreate.
	 */
	private ImageWorker iWorker;

	/**
	 * Gives all five footer tabs one shared FootBtnListener. The category tab gets a drawable
	 * different from the other four.
	 */
	private void addFootBarListener() {
		FootBtnListener footBtnListener = new FootBtnListener();

		ImageButton imgbtnNew = (ImageButton) findViewById(R.id.imgbtnNew);
		ImageButton imgbtnRank = (ImageButton) findViewById(R.id.imgbtnRank);
		ImageButton imgbtnCategory = (ImageButton) findViewById(R.id.imgbtnCategory);
		ImageButton imgbtnCollect = (ImageButton) findViewById(R.id.imgbtnCollect);
		ImageButton imgbtnMore = (ImageButton) findViewById(R.id.imgbtnMore);

		imgbtnNew.setOnClickListener(footBtnListener);
		imgbtnCategory.setOnClickListener(footBtnListener);
		imgbtnCollect.setOnClickListener(footBtnListener);
		imgbtnMore.setOnClickListener(footBtnListener);
		imgbtnRank.setOnClickListener(footBtnListener);

		imgbtnRank.setBackgroundResource(R.drawable.rank);
		imgbtnNew.setBackgroundResource(R.drawable.news);
		imgbtnCategory.setBackgroundResource(R.drawable.topic1);
		imgbtnCollect.setBackgroundResource(R.drawable.preload);
		imgbtnMore.setBackgroundResource(R.drawable.my);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this line has to stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题样式
		setContentView(R.layout.category_layout);

		iWorker = new ImageFetcher(CategoryActivity.this, 255, 255);

		topPanel = (Panel) findViewById(R.id.topPanel);
		topPanel.setOnPanelListener(new OnPanelListener() {

			@Override
			public void onPanelOpened(Panel panel) {
			}

			@Override
			public void onPanelClosed(Panel panel) {
				// Discard branch, reached after a Back close: it re-arms the flag for the next
				// close, copies the committed filters back into the pending ones, and redraws each
				// filter column so its highlight moves back.
				if (!needToSearchCategory) {
					needToSearchCategory = true;
					newTypeName = strTypeName;
					newArea = strArea;
					newYear = strYear;
					if (categoryDataAdapter != null)
						categoryDataAdapter.notifyDataSetChanged();
					if (areaDataAdapter != null)
						areaDataAdapter.notifyDataSetChanged();
					if (yearDataAdapter != null)
						yearDataAdapter.notifyDataSetChanged();
					return;
				}

				// Offline: the committed filters are left untouched, so reopening the panel later
				// still holds the pending choices.
				if (!NetTools.checkNetworkAvalible(CategoryActivity.this)) {
					linearLayListLoading.setVisibility(View.VISIBLE);
					mCheckNetworkLayout.setVisibility(View.VISIBLE);
					linearLayLoading.setVisibility(View.GONE);
					LinearLayListRank.setVisibility(View.GONE);
					return;
				}

				// Nothing changed: for example, opening the panel and closing it without tapping a
				// row returns here and sends no request.
				if (newTypeName.equals(strTypeName)
						&& newArea.equals(strArea) && newYear.equals(strYear))
					return;

				strTypeName = newTypeName;
				strArea = newArea;
				strYear = newYear;

				// Same split as the category click: these three categories use the news list and
				// every other category uses the grid.
				if (curCategory == Mconst.CATEGORY_FASHION || curCategory == Mconst.CATEGORY_ENTERTAINMENT
						|| curCategory == Mconst.CATEGORY_NEWS) {
					loadNewsVideoList(true);
				} else {
					loadVideoList(true);
				}
			}

		});

		LinearLayListRank = (LinearLayout) findViewById(R.id.LinearLayListRank);
		linearLayListLoading = (LinearLayout) findViewById(R.id.linearLayListLoading);
		linearLayLoading = (LinearLayout) findViewById(R.layout.linearLayListLoading);
		mCheckNetworkLayout = (LinearLayout) findViewById(R.layout.checknetwork_error);

		linearLayKong = (LinearLayout) findViewById(R.id.linearLayKong);

		/* 处理宫格布局 */
		mGridView = (GridView) findViewById(R.id.channel_view_container_grid);
		mGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The item's category id picks the detail screen: 1 opens the movie
						// screen, 2 the TV series screen, 7 the variety screen, and anything else
						// falls back to the news detail screen, which reads it under "newsVideo";
						// the others receive the item under the "video" key.
						if (movieVideoList.get(position).getCategoryId() == Mconst.CATEGORY_MOVIE) {
							Intent intent = new Intent(CategoryActivity.this,
									MovieDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("video",
									movieVideoList.get(position));
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (movieVideoList.get(position).getCategoryId() == Mconst.CATEGORY_TVSERIES) {
							Intent intent = new Intent(CategoryActivity.this,
									TvseriesDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("video",
									movieVideoList.get(position));
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (movieVideoList.get(position).getCategoryId() == Mconst.CATEGORY_VARIETY) {
							Intent intent = new Intent(CategoryActivity.this,
									VarietyDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("video",
									movieVideoList.get(position));
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							Intent intent = new Intent(CategoryActivity.this,
									NewsDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("newsVideo",
									movieVideoList.get(position));
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// 滚动到最后一项停下时加载下一页
			private boolean needLoadData = false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int count = 0;

				// With a 24-item adapter, count is 23. If firstVisibleItem is 15 and
				// visibleItemCount is 9, the last visible position is 15 + 9 - 1 = 23, so
				// needLoadData becomes true.
				if (mGridView != null && mGridView.getAdapter() != null) {
					// 最后一个item的位置
					count = mGridView.getAdapter().getCount() - 1;
				}

				// 最后可见item的位置
				int lastVisiblePosition = firstVisibleItem + visibleItemCount
						- 1;

				// count > 0 keeps an empty adapter, or one with a single item, from asking for
				// another page.
				needLoadData = (count == lastVisiblePosition && count > 0);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// The next page is asked for only when scrolling settles on the last item, not on
				// every onScroll call.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (needLoadData) {
						Log.d("System.out", "宫格加载数据");
						loadVideoList(false);
					}
				}
			}
		});

		/* 处理列表布局 */
		mListView = (ListView) findViewById(R.id.channel_view_container_list);
		// Rows map one-to-one onto newsVideoList because the list adapter is built on that list.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(CategoryActivity.this,
						NewsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("newsVideo", newsVideoList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// 滚动到最后一项停下时加载下一页
			private boolean needLoadData = false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int count = 0;

				if (mListView != null && mListView.getAdapter() != null) {
					// 最后一个item的位置
					count = mListView.getAdapter().getCount() - 1;
				}

				// 最后可见item的位置
				int lastVisiblePosition = firstVisibleItem + visibleItemCount
						- 1;

				needLoadData = (count == lastVisiblePosition && count > 0);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (needLoadData) {
						Log.d("System.out", "列表加载数据");
						loadNewsVideoList(false);
					}

				}
			}
		});

		// initNewBtn must run before the next line because it is what assigns btnMovie. Without it
		// btnCategoryOld would be null, and releaseResources would fail on it.
		initNewBtn();

		btnCategoryOld = btnMovie;
		btnCategoryNew = btnCategoryOld;

		addFootBarListener();

		mCategoryListView = (ListView) findViewById(R.id.categoryListView);
		mAreaListView = (ListView) findViewById(R.id.areaListView);
		mYearListView = (ListView) findViewById(R.id.yearListView);

		// Filter columns and the first grid page are requested only when online. When offline the
		// error view is shown, and the filter adapters stay null until a category button is
		// clicked while online.
		if (NetTools.checkNetworkAvalible(CategoryActivity.this)) {
			loadCategoryList();
			loadAreaList();
			loadYearList();

			loadVideoList(true);
		} else {
			linearLayListLoading.setVisibility(View.VISIBLE);
			mCheckNetworkLayout.setVisibility(View.VISIBLE);
			linearLayLoading.setVisibility(View.GONE);
			LinearLayListRank.setVisibility(View.GONE);
			return;
		}
	}

	/**
	 * One page counter shared by the grid and the news list. A first-page load resets it to 1 and
	 * each scroll-triggered load adds 1.
	 */
	private int curPageIndex = 1;

	/**
	 * Requests one page of news-style videos for curCategory with the committed filters, then
	 * parses the JSON array body into NewsVideo items itself.
	 */
	private void loadNewsVideoList(boolean isFirstPage) {

		if (isFirstPage)
			curPageIndex = 1;
		else
			curPageIndex++;
		try {
			String mobile = "phone";

			String tempStrTypeName = strTypeName;
			String tempStrArea = strArea;
			String tempYear = strYear;

			// The "all" labels are sent as the literal "all". Any other filter value is sent as
			// chosen.
			if ("全部类型".equals(strTypeName))
				tempStrTypeName = "all";

			if ("全部产地".equals(strArea))
				tempStrArea = "all";

			if ("全部年份".equals(strYear))
				tempYear = "all";

			// Values are percent-encoded as UTF-8 so that non-ASCII filter names survive inside
			// the query string.
			tempStrTypeName = URLEncoder.encode(tempStrTypeName,
					"UTF-8");
			tempStrArea = URLEncoder.encode(tempStrArea, "UTF-8");
			tempYear = URLEncoder.encode(tempYear, "UTF-8");
			int pageType = 4;
			// The arguments fill the template placeholders in order: category, page, page size,
			// type, area, year, device and page type.
			String url = MessageFormat
					.format(Mconst.TVNEWS_LIST_BY_TYPE,
							curCategory, curPageIndex,
							Mconst.PAGE_SIZE, tempStrTypeName,
							tempStrArea, tempYear, mobile, pageType);
			// Copy of the category at request time, so the callback can tell whether the user has
			// switched categories since the request was made.
			final int category = curCategory;
			DataProvider.getInstance().getData(url, new DataListener() {

				@Override
				public void onDataReady(DataHolder dataHolder) {
					// A late answer for a category the user has since left is dropped.
					if (category != curCategory)
						return;
					// A null or blank body is ignored without a message. A JSON parse error shows
					// the no-videos message, and the current list stays as it is.
					if (dataHolder.mData != null
							&& (!dataHolder.mData.trim().equals(""))) {
						try {
							List<NewsVideo> videoList = new ArrayList<NewsVideo>();
							JSONArray jarr = new JSONArray(dataHolder.mData);
							for (int i = 0; i < jarr.length(); i++) {
								JSONObject obj = jarr.getJSONObject(i);
								NewsVideo newsVideo = JSONToObj
										.toNewsVideo(obj);
								videoList.add(newsVideo);
							}

							// curPageIndex is read when the answer arrives. A first-page answer
							// rebinds the list with a new adapter, and a later page is appended to
							// the existing one.
							if (videoList != null && videoList.size() > 0) {
								if (curPageIndex == 1) {
									newsVideoList = videoList;
									bindNewsListViewBig(curCategory);
								} else {
									newsVideoList.addAll(videoList);
									newsVideoListAdapter.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(CategoryActivity.this,
										"暂无相关视频", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							Toast.makeText(CategoryActivity.this,
									"暂无相关视频", Toast.LENGTH_SHORT).show();
						}
					}
				}

				// A failed request shows the no-videos toast and leaves the current list on
				// screen.
				@Override
				public void onNoData(int state) {
					Toast.makeText(CategoryActivity.this, "暂无相关视频",
							Toast.LENGTH_SHORT).show();
				}
			}, DataProvider.DONOT_PARSE_DATA);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * Looks up the six category buttons, routes them all through categoryBtnListener, and wires
	 * the filter button that opens the panel.
	 */
	private void initNewBtn() {

		btnNews = (Button) findViewById(R.id.btnNews);
		btnMovie = (Button) findViewById(R.id.btnMovie);
		btnTvseries = (Button) findViewById(R.id.btnTvseries);
		btnVariety = (Button) findViewById(R.id.btnVariety);
		btnEntertainment = (Button) findViewById(R.id.btnEntertainment);
		btnFashion = (Button) findViewById(R.id.btnFashion);

		btnNews.setOnClickListener(categoryBtnListener);
		btnMovie.setOnClickListener(categoryBtnListener);
		btnTvseries.setOnClickListener(categoryBtnListener);
		btnVariety.setOnClickListener(categoryBtnListener);
		btnEntertainment.setOnClickListener(categoryBtnListener);
		btnFashion.setOnClickListener(categoryBtnListener);

		ImageButton btnCondition = (ImageButton) findViewById(R.id.imgbtnCondition);
		btnCondition.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Arming the flag before opening means a normal close of the panel commits and
				// searches, while a Back close clears it again.
				needToSearchCategory = true;
				topPanel.setOpen(true, true);
			}
		});

	}

	/**
	 * Fetches a comma-separated list of type names for curCategory. A blank body or a failure
	 * leaves a single all-types row.
	 */
	private void loadCategoryList() {
		String url = MessageFormat.format(Mconst.LIST_TYPE,
				curCategory);
		DataProvider.getInstance().getData(url, new DataListener() {

			@Override
			public void onDataReady(DataHolder dataHolder) {
				String arr = "全部类型";
				if (dataHolder.mData != null
						&& (!dataHolder.mData.trim().equals("")))
					arr = dataHolder.mData;

				typeNameArr = arr.split(",");
				loadCategoryRunnable();
			}

			@Override
			public void onNoData(int state) {
				String arr = "全部类型";
				typeNameArr = arr.split(",");
				loadCategoryRunnable();
			}
		}, DataProvider.DONOT_PARSE_DATA);
	}

	/**
	 * Same pattern as loadCategoryList for areas. The adapter is rebuilt even when the request
	 * fails, so the column always shows at least the all-areas row.
	 */
	private void loadAreaList() {
		String url = MessageFormat
				.format(Mconst.AREAS, curCategory);

		DataProvider.getInstance().getData(url, new DataListener() {

			@Override
			public void onNoData(int state) {
				String arr = "全部产地";
				areaArr = arr.split(",");
				loadAreasRunnable();
			}

			@Override
			public void onDataReady(DataHolder dataHolder) {
				String arr = "全部产地";
				if (dataHolder.mData != null
						&& (!dataHolder.mData.trim().equals("")))
					arr = dataHolder.mData;

				areaArr = arr.split(",");
				loadAreasRunnable();
			}
		}, DataProvider.DONOT_PARSE_DATA);
	}

	private void loadYearList() {
		String url = MessageFormat
				.format(Mconst.LIST_YEARS, curCategory);
		DataProvider.getInstance().getData(url, new DataListener() {

			@Override
			public void onDataReady(DataHolder dataHolder) {
				// The trailing comma does not add an empty row: String.split drops trailing empty
				// strings, so this yields exactly one element.
				String arr = "全部年份,";

				if (dataHolder.mData != null
						&& (!dataHolder.mData.trim().equals("")))
					arr = dataHolder.mData;

				yearArr = arr.split(",");
				loadYearsRunnable();
			}

			@Override
			public void onNoData(int state) {
				String arr = "全部年份,";

				yearArr = arr.split(",");
				loadYearsRunnable();
			}
		}, DataProvider.DONOT_PARSE_DATA);
	}

	private String[] typeNameArr = null;

	/**
	 * Builds a new type-column adapter (sortIndex 1) from typeNameArr and attaches it. Any
	 * Exception or Error is logged rather than thrown.
	 */
	private void loadCategoryRunnable() {
		try {
			categoryDataAdapter = new TvDataAdapter(getApplicationContext(),
					typeNameArr, 1);
			mCategoryListView.setAdapter(categoryDataAdapter);
			categoryDataAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
	}

	private String[] areaArr = null;

	/**
	 * Same as loadCategoryRunnable for the area column, using sortIndex 2.
	 */
	private void loadAreasRunnable() {
		try {
			areaDataAdapter = new TvDataAdapter(getApplicationContext(),
					areaArr, 2);
			mAreaListView.setAdapter(areaDataAdapter);
			areaDataAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
	}

	private String[] yearArr = null;

	/**
	 * Same as loadCategoryRunnable for the year column, using sortIndex 3.
	 */
	private void loadYearsRunnable() {
		try {
			yearDataAdapter = new TvDataAdapter(getApplicationContext(),
					yearArr, 3);

			mYearListView.setAdapter(yearDataAdapter);
			yearDataAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
	}

	/**
	 * Clears the highlight from all six category buttons so that only the clicked one can be
	 * highlighted afterwards.
	 */
	private void resetCategoryBtnBack() {
		btnMovie.setBackgroundResource(R.drawable.menu_bg);
		btnTvseries.setBackgroundResource(R.drawable.menu_bg);
		btnVariety.setBackgroundResource(R.drawable.menu_bg);
		btnFashion.setBackgroundResource(R.drawable.menu_bg);
		btnEntertainment.setBackgroundResource(R.drawable.menu_bg);
		btnNews.setBackgroundResource(R.drawable.menu_bg);
	}

	/**
	 * Handles a category button click: checks the network, moves the highlight, and reloads only
	 * if the category really changed.
	 */
	private OnClickListener categoryBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!NetTools.checkNetworkAvalible(CategoryActivity.this)) {
				DialogTools.showToast(CategoryActivity.this, "没有网络，请检查后重试！");
				linearLayListLoading.setVisibility(View.VISIBLE);
				mCheckNetworkLayout.setVisibility(View.VISIBLE);
				linearLayLoading.setVisibility(View.GONE);
				LinearLayListRank.setVisibility(View.GONE);
				return;
			}

			// An unrecognised view id falls back to the movie category.
			int tempCategory = Mconst.CATEGORY_MOVIE;
			resetCategoryBtnBack();

			v.setBackgroundResource(R.drawable.menu_hover);
			if (v.getId() == R.id.btnMovie) {
				tempCategory = Mconst.CATEGORY_MOVIE;
			} else if (v.getId() == R.id.btnTvseries) { // 电视剧
				tempCategory = Mconst.CATEGORY_TVSERIES;
			} else if (v.getId() == R.id.btnFashion) {
				tempCategory = Mconst.CATEGORY_FASHION;
			} else if (v.getId() == R.id.btnEntertainment) {
				tempCategory = Mconst.CATEGORY_ENTERTAINMENT;
			} else if (v.getId() == R.id.btnVariety) { // 综艺剧
				tempCategory = Mconst.CATEGORY_VARIETY;
			} else if (v.getId() == R.id.btnNews) {
				tempCategory = Mconst.CATEGORY_NEWS;
			}

			btnCategoryNew = (Button) v;
			// The previous category is recorded even when the same button is clicked again.
			oldCatetory = curCategory;
			// A repeat click on the current category only refreshes the highlight. A new category
			// resets both filter sets to "all" and reloads the three filter columns and page one.
			if (curCategory != tempCategory) {
				curCategory = tempCategory;
				strTypeName = "全部类型";
				strArea = "全部产地";
				strYear = "全部年份";

				newTypeName = strTypeName;
				newArea = strArea;
				newYear = strYear;

				loadCategoryList();
				loadAreaList();
				loadYearList();
				if (curCategory == Mconst.CATEGORY_NEWS || curCategory == Mconst.CATEGORY_ENTERTAINMENT
						|| curCategory == Mconst.CATEGORY_FASHION) {
					loadNewsVideoList(true);
				} else {
					loadVideoList(true);
				}
			}
		}
	};

	// 重置面板选中状态
	private Runnable rResetTitleFocus = new Runnable() {

		@Override
		public void run() {
			try {
				resetCategoryBtnBack();
				btnCategoryOld.setBackgroundResource(R.drawable.menu_hover);
				btnCategoryNew = btnCategoryOld;

				imgActiveOld.setVisibility(View.VISIBLE);
				imgActiveNew = imgActiveOld;

				curCategory = oldCatetory;
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error er) {
				LogUtil.printStackTrace(er);
			}
		}
	};
	// 更新焦点
	private Runnable rUpdateFocus = new Runnable() {

		@Override
		public void run() {
			try {
				btnCategoryOld = btnCategoryNew;
				imgActiveOld = imgActiveNew;
				oldCatetory = curCategory;
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error er) {
				LogUtil.printStackTrace(er);
			}
		}
	};

	/**
	 * True means the next panel close should commit the filters and search, and false means it
	 * should discard them.
	 */
	private boolean needToSearchCategory = true;
	/**
	 * Defines no message cases. It is used only to post runnables to the looper of the thread that
	 * created the activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		};
	};
	/**
	 * Loading state: hides the results, the empty view and the network error, and shows the
	 * loading frame.
	 */
	private Runnable rloadingVisible = new Runnable() {
		public void run() {
			try {
				linearLayKong.setVisibility(View.GONE);
				LinearLayListRank.setVisibility(View.GONE);
				linearLayListLoading.setVisibility(View.VISIBLE);
				mCheckNetworkLayout.setVisibility(View.GONE);
				linearLayLoading.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error er) {
				LogUtil.printStackTrace(er);
			}
		}

	};
	/**
	 * Shows the results and hides the loading and empty views. It is posted after each first-page
	 * bind.
	 */
	private Runnable rloadingGone = new Runnable() {
		public void run() {
			try {
				linearLayKong.setVisibility(View.GONE);
				linearLayListLoading.setVisibility(View.GONE);
				LinearLayListRank.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error er) {
				LogUtil.printStackTrace(er);
			}
		}
	};
	/**
	 * Empty state: hides loading and results and shows only the empty view.
	 */
	private Runnable rlinearLayKongVisible = new Runnable() {
		public void run() {
			try {
				linearLayListLoading.setVisibility(View.GONE);
				LinearLayListRank.setVisibility(View.GONE);
				linearLayKong.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error er) {
				LogUtil.printStackTrace(er);
			}
		}
	};
	/**
	 * Offline state, matching the inline network-failure branches elsewhere in this class.
	 */
	private Runnable rCheckNetworkVisible = new Runnable() {

		@Override
		public void run() {
			try {
				linearLayListLoading.setVisibility(View.VISIBLE);
				mCheckNetworkLayout.setVisibility(View.VISIBLE);
				linearLayLoading.setVisibility(View.GONE);
				LinearLayListRank.setVisibility(View.GONE);
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			}
		}
	};

	/* 宫格布局 */

	private void loadVideoList(boolean isFirstPage) {

		if (isFirstPage)
			curPageIndex = 1;
		else
			curPageIndex++;
		try {
			String mobile = "phone";

			String tempStrTypeName = strTypeName;
			String tempStrArea = strArea;
			String tempYear = strYear;

			if ("全部类型".equals(strTypeName))
				tempStrTypeName = "all";

			if ("全部产地".equals(strArea))
				tempStrArea = "all";

			if ("全部年份".equals(strYear))
				tempYear = "all";

			// Always "all" here. It fills the last placeholder of the grid URL template.
			String orderType = "all";

			tempStrTypeName = URLEncoder.encode(tempStrTypeName,
					"UTF-8");
			tempStrArea = URLEncoder.encode(tempStrArea, "UTF-8");
			tempYear = URLEncoder.encode(tempYear, "UTF-8");
			String url = MessageFormat.format(Mconst.FENLEI_LIST_URL,
					curCategory, tempStrTypeName, curPageIndex,
					Mconst.PAGE_SIZE, tempStrArea, tempYear, mobile,
					orderType);

			final int category = curCategory;
			DataProvider.getInstance().getData(url, new DataListener() {

				@Override
				public void onDataReady(DataHolder dataHolder) {
					// A late answer for a category the user has since left is dropped.
					if (category != curCategory)
						return;
					// An empty or null page shows the no-videos toast and leaves the current grid
					// unchanged.
					List<Video> videoList = dataHolder.mVideoList;

					if (videoList != null && videoList.size() > 0) {
						if (curPageIndex == 1) {
							movieVideoList = videoList;
							bindListViewBig(curCategory);
						} else {
							movieVideoList.addAll(videoList);
							movieVideoListAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(CategoryActivity.this, "暂无相关视频",
								Toast.LENGTH_SHORT).show();
					}
				}

				// A failed grid request is ignored without showing any message.
				@Override
				public void onNoData(int state) {
				}
			}, DataProvider.PARSE_VIDEO_LIST);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * Puts movieVideoList into a new grid adapter, hides the news list, and ends the loading
	 * state. It works only if the passed category is still current.
	 */
	private void bindListViewBig(int category) {

		mGridView.setVisibility(View.VISIBLE);

		if (category == curCategory) {
			if (movieVideoList == null) {
				movieVideoList = new ArrayList<Video>();
			}

			movieVideoListAdapter = new ChannelAdapter(movieVideoList, this,
					iWorker);

			mGridView.setAdapter(movieVideoListAdapter);

			mListView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);

			mHandler.post(rloadingGone);

			// A first page under 12 items hides the get-more row when that row exists; 12 or more
			// shows it.
			if (movieVideoList.size() < 12) {
				if (relaLayGetMore != null) {
					relaLayGetMore.setVisibility(View.GONE);
				}
			} else {
				if (relaLayGetMore != null) {
					relaLayGetMore.setVisibility(View.VISIBLE);
				}
			}

			if (movieVideoList.size() == 0) {
				Toast.makeText(CategoryActivity.this, "暂无相关视频",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shows newsVideoList in a new list adapter and hides the grid. Unlike the grid version, it
	 * sets the get-more row before checking the category.
	 */
	private void bindNewsListViewBig(int category) {
		if (newsVideoList.size() < 12) {
			if (relaLayGetMore != null) {
				relaLayGetMore.setVisibility(View.GONE);
			}
		} else {
			if (relaLayGetMore != null) {
				relaLayGetMore.setVisibility(View.VISIBLE);
			}
		}

		if (category == curCategory) {
			newsVideoListAdapter = new ChannelListAdapter(newsVideoList, this,
					iWorker, false);

			mListView.setAdapter(newsVideoListAdapter);
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);

			mHandler.post(rloadingGone);

			if (newsVideoList.size() == 0) {
				Toast.makeText(CategoryActivity.this, "暂无相关视频",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Adapter for one filter column: sortIndex 1 means type, 2 means area and 3 means year. A row
	 * tap writes the matching pending field in the activity.
	 */
	public class TvDataAdapter extends BaseAdapter {
		private int count;
		private Context context;
		private LinearLayout linearLayout;
		private String[] strArr;
		private TextView textView;
		private int sortIndex;

		/**
		 * A null or empty array leaves count at 0, so the column shows no rows and getView is
		 * never reached.
		 */
		public TvDataAdapter(Context c, String[] str, int index) {
			sortIndex = index;
			if (str != null && str.length > 0) {
				strArr = str;
				setCount(str.length);
			}
			context = c;
		}

		public int getCount() {
			return count;
		}

		/**
		 * Returns null for every position. Rows take their text straight from strArr.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new row on every call and ignores convertView. Row height scales with
		 * Mconst.screenheight, for example 1280 * 50 / 800 = 80 pixels.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			linearLayout = new LinearLayout(context);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT, Mconst.screenheight * 50 / 800));

			textView = new TextView(context);
			linearLayout.addView(textView);
			textView.setText(strArr[position]);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.BLACK);
			final String str = strArr[position];

			// The tap stores this row's value in the pending field for this column and redraws the
			// column so the highlight moves. Nothing is searched until the panel closes.
			linearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (sortIndex == 1) {
							newTypeName = str;
							categoryDataAdapter.notifyDataSetChanged();
						} else if (sortIndex == 2) {

							newArea = str;
							areaDataAdapter.notifyDataSetChanged();
						} else if (sortIndex == 3) {

							newYear = str;
							yearDataAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						LogUtil.printStackTrace(e);
					} catch (Error er) {
						LogUtil.printStackTrace(er);
					}

				}
			});

			// Highlights the row whose text equals the pending choice. Rows that don't match keep
			// their default background.
			if (sortIndex == 1 && strArr[position].equals(newTypeName)) {
				textView.setBackgroundResource(R.drawable.filter_selected);
			} else if (sortIndex == 2 && strArr[position].equals(newArea)) {
				textView.setBackgroundResource(R.drawable.filter_selected);
			} else if (sortIndex == 3 && strArr[position].equals(newYear)) {
				textView.setBackgroundResource(R.drawable.filter_selected);
			}

			return linearLayout;
		}

		public void setCount(int count) {
			this.count = count;
		}

		/**
		 * Clears the background of only the most recently built row, because textView keeps only
		 * the last row built by getView.
		 */
		public void releaseResourcesInAdapter() {
			if (textView != null) {
				textView.setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * Passes volume, Home, Back and search keys on to normal dispatch. Every other key is consumed
	 * by returning true, so it reaches neither views nor onKeyDown.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;

		try {
			// 只放行音量、Home、返回和搜索键，其余按键被拦截
			if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
					|| (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
					|| (event.getKeyCode() == KeyEvent.KEYCODE_HOME)
					|| (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
					|| (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
			) {
				result = super.dispatchKeyEvent(event);
			} else {
				result = true;
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
		return result;
	};

	/**
	 * Drops the category button backgrounds and the last filter rows' backgrounds.
	 * btnEntertainment, btnNews and btnCategoryOld are used without a null check.
	 */
	private void releaseResources() {
		if (btnMovie != null) {
			btnMovie.setBackgroundDrawable(null);
		}
		if (btnTvseries != null) {
			btnTvseries.setBackgroundDrawable(null);
		}
		if (btnVariety != null) {
			btnVariety.setBackgroundDrawable(null);
		}
		if (btnFashion != null) {
			btnFashion.setBackgroundDrawable(null);

		}

		btnEntertainment.setBackgroundDrawable(null);
		btnNews.setBackgroundDrawable(null);

		if (categoryDataAdapter != null)
			categoryDataAdapter.releaseResourcesInAdapter();

		if (yearDataAdapter != null)
			yearDataAdapter.releaseResourcesInAdapter();

		if (areaDataAdapter != null)
			areaDataAdapter.releaseResourcesInAdapter();

		btnCategoryOld.setBackgroundDrawable(null);
	}

	/**
	 * Any failure while releasing is logged, and super.onDestroy still runs.
	 */
	protected void onDestroy() {
		try {
			releaseResources();
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
		super.onDestroy();
	}

}

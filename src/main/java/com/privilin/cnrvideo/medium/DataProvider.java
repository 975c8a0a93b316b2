/*
 * Fetches data over HTTP and hands it to callers either raw or parsed into model objects. It also
 * loads images into ImageViews through two disk caches. getData wraps the caller's listener and a
 * parse-type code in a DataHolder, which the HTTP layer calls back; the holder parses the text by
 * type into one of its public fields, then notifies the listener. getImage looks in the cache
 * first, keyed by the URL's hash code. It downloads only on a miss, and stores the bitmap before
 * showing it.
 */
package com.privilin.cnrvideo.medium;

import android.util.Log;
import android.widget.ImageView;

import com.privilin.cnrvideo.model.LiveVideo;
import com.privilin.cnrvideo.model.Product;
import com.privilin.cnrvideo.model.TvVideo;
import com.privilin.cnrvideo.model.Video;
import com.privilin.cnrvideo.model.VideoDetail;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.SearchUtils;
import com.privilin.cnrvideo.util.SerializableBitmap;
import com.privilin.common.http.HttpRequestFactory;
import com.privilin.common.http.RequestListener;
import com.privilin.common.http.inet.HttpConnectionListener;
import com.privilin.common.http.net.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataProvider {
	// 数据提供方式为 从网络获得 并解析
	public static final int PARSE_VIDEO_LIST = 1;
	public static final int PARSE_VIDEO_DETAIL_LIST = 2;
	public static final int PARSE_HOT_WORD_LIST = 3;
	public static final int PARSE_VIDEO = 4;
	public static final int PARSE_LIVE = 5;
	public static final int PARSE_LIST = 6;
	public static final int PARSE_SEARCH_VIDEO_LIST = 7;
	public static final int PRIDUCT_LIST = 8;
	// 数据提供方式为 直接返回给程序使用者
	public static final int DONOT_PARSE_DATA = 0;

	private static DataProvider mInstance;

	private DataProvider() {

	}

	/**
	 * Double-checked lazy creation. The instance holds no state, so every caller shares the one
	 * object.
	 */
	public static DataProvider getInstance() {
		if (mInstance == null) {
			synchronized (DataProvider.class) {
				if (mInstance == null) {
					mInstance = new DataProvider();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Returns at once. The listener is called later, when the HTTP layer invokes
	 * DataHolder.onResult.
	 */
	public void getData(String url, DataListener listener, int type) {
		DataHolder holder = new DataHolder(url, listener, type);

		HttpRequestFactory.getString(url, holder);
	}

	/**
	 * whichPage 1 selects the first-page cache and any other value selects the other-page cache.
	 * The image is set only while the view's tag equals url, so a view whose tag has since changed
	 * to another URL is not overwritten. A null url does nothing.
	 */
	public void getImage(final String url, final ImageView callback,
			final int whichPage) {

		if (url != null) {

			Object result = null;

			// 1 为首页图片缓存，其余为其他页图片缓存
			if (whichPage == 1) {
				// Keys are url.hashCode(), so two URLs with equal hash codes map to the same
				// entry.
				result = SohuVideoPhoneCache.getFirstPageImageCache().get(
						url.hashCode());
			} else {
				result = SohuVideoPhoneCache.getOtherPageImageCache().get(
						url.hashCode());
			}

			if (result != null) {
				SerializableBitmap bitmap = (SerializableBitmap) result;
				if (null != callback && callback.getTag().equals(url)) {
					try {
						callback.setImageDrawable(bitmap.getDrawable());
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						LogUtil.e("DataProvider", e.toString());
					}
				}
			} else {
				// On download end the bytes are wrapped, stored in the page's cache and then
				// shown. A failed cache write is ignored so the image is still displayed, and null
				// data does nothing.
				HttpConnectionListener listener = new HttpConnectionListener() {
					@Override
					public void downloadEnd(HttpHandler http, Object data) {
						if (data != null) {
							ByteArrayOutputStream out = (ByteArrayOutputStream) data;

							SerializableBitmap bitmap = new SerializableBitmap(
									out);

							try {
								if (whichPage == 1) {
									SohuVideoPhoneCache
											.getFirstPageImageCache().put(
													url.hashCode(), bitmap);
								} else {
									SohuVideoPhoneCache
											.getOtherPageImageCache().put(
													url.hashCode(), bitmap);
								}
							} catch (Exception e) {
							}

							if (null != callback
									&& callback.getTag().equals(url)) {
								callback.setImageDrawable(bitmap.getDrawable());
							}
						}
					}
				};
				HttpRequestFactory.getBitmap(url, listener);
			}
		}
	}

	/**
	 * Carries one request's URL, type code and results. Only the field matching mType is filled;
	 * the others stay null.
	 */
	public class DataHolder implements RequestListener {
		public String mUrl;
		public int mType;
		public String mData;
		public List<Video> mVideoList = null;
		public List<VideoDetail> mVideoDetailList = null;
		public Map<String, List<Video>> mvideoHashMap = null;
		public SearchUtils mSearchUtils = null;
		private DataListener mListener = null;
		//直播
		public Map<String, ArrayList<LiveVideo>> mLiveHashMap = null;
		public List<TvVideo> mLiveList_videos=null;
		//产品
		public ArrayList<Product> products=null;
		
		public DataHolder(String url, DataListener listener, int type) {
			mUrl = url;
			mListener = listener;
			mType = type;
		}

		/**
		 * After parsing, state 0 calls onDataReady and any other state calls onNoData. A null
		 * result skips parsing and calls onDataReady whatever the state, with mData and every
		 * parsed field still null.
		 */
		public void onResult(Object result, int state) {
			if (result == null) {
				if (mListener != null)
					mListener.onDataReady(this);
				return;
			}
			// The HTTP layer delivers a String here, and mData keeps the raw text for every type.
			String data = (String) result;
			this.mData = data;
			if (this.mType == PARSE_VIDEO_LIST) {
				mVideoList = MobileVideoFactory.getVideoList(data);
			} else if (mType == PARSE_VIDEO_DETAIL_LIST) {
				mVideoDetailList = MobileVideoFactory.getVideoDetailList(data);
			} else if (mType == PARSE_VIDEO) {
				mvideoHashMap = MobileVideoFactory.getVideo_list(data);
				
			} else if (mType == PRIDUCT_LIST) {
				//产品
				products=MobileVideoFactory.getProduct_list(data);
				
			} else if (mType == PARSE_LIVE) {
				//直播 节目单（按日期）
				mLiveHashMap = MobileVideoFactory.getLiveList(data);
				
			} else if (mType == PARSE_LIST) {
				//直播 频道 list
				mLiveList_videos=MobileVideoFactory.getLiveList_videos(data);
				
			} else if (mType == DONOT_PARSE_DATA) {
				mData = data;
			} else if (mType == PARSE_HOT_WORD_LIST) {
				mSearchUtils = MobileVideoFactory.getHotWordList(data);
				if (mSearchUtils.getHotNameArrayList() != null
						&& !mSearchUtils.getHotNameArrayList().isEmpty()) {
					Log.e(DataProvider.class.toString(), mSearchUtils
							.getHotNameArrayList().get(0));
				}
			}
			if (mListener != null) {
				if (state == 0)
					mListener.onDataReady(this);
				else
					mListener.onNoData(state);
			}
		}
	}

	/**
	 * Implemented by callers of getData. When a listener is given, exactly one of these two
	 * methods runs per completed request.
	 */
	public interface DataListener {
		public void onNoData(int status);

		public void onDataReady(DataHolder data);
	}

}

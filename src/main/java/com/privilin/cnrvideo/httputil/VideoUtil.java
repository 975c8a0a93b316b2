/*
 * Client calls for video lists and details. Each one builds a request URL from an Mconst template
 * or a fixed address, fetches the body with HttpUtil.getResponseString, and converts JSON elements
 * one at a time through JSONToObj. A blank body gives an empty list, or null for the news search.
 * Failure handling differs: the two search calls log and return null, getVideo_film,
 * getVideoDetails and getSearchVideoList log and keep what was parsed, and getNewsVideoListByType
 * and getVideo_News rethrow Exceptions.
 */
package com.privilin.cnrvideo.httputil;

import android.util.Log;

import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.model.NewsVideo;
import com.privilin.cnrvideo.model.SearchResult;
import com.privilin.cnrvideo.model.Video;
import com.privilin.cnrvideo.model.VideoDetail;
import com.privilin.cnrvideo.util.JSONToObj;
import com.privilin.cnrvideo.util.LogUtil;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @filename VideoUtil.java
 * @description HTTP交互接口封装类
 */
public class VideoUtil {

	// 根据搜索关键字获得视频列表(含总页数)
	public static ArrayList<Video> getSearchVideoListWithTotalNum(Object keyword, Object page, Object size, String strIcon) throws Exception {
		// Any Exception, including a page or size that is not an integer type for %d, is logged and
		// gives null. A blank response gives an empty list.
		ArrayList<Video> list = null;
		try{
			// The one-argument encode uses the platform default charset and turns spaces into "+".
			// A null keyword throws here, and the method then returns null.
			String strSearch = URLEncoder.encode(keyword.toString());
			String url = String.format(Mconst.URL_SEARCH_WITHTOTAL,
				strSearch, page, size, 2);
		    String response = HttpUtil.getResponseString(url);
		    Log.e(VideoUtil.class.toString(), response);
			// getSearchVideoList never returns null, so once the fetch succeeds the caller gets a
			// list, possibly empty.
			list = getSearchVideoList(response);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
    	LogUtil.printStackTrace(er);
    }
		return list;
	}
	
	// 将根据搜索关键字获得视频列表数据转换为对象
	public static ArrayList<Video> getSearchVideoList(String jsonData) {
		ArrayList<Video> videoList = new ArrayList<Video>();

		try {
			if (jsonData == null || jsonData.trim().equals("")) {
				return videoList;
			}
			try {
				JSONArray jsonArray = new JSONArray(jsonData);
				// Items are added as they are parsed, so a bad element leaves the earlier ones in
				// the returned list. A body that is a JSON object rather than an array gives an
				// empty list.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					Video video = JSONToObj.toVideo(obj);
					Log.e(VideoUtil.class.toString(), video.getSubjectTitle());
					videoList.add(video);
				}
			} catch (JSONException e) {
				LogUtil.printStackTrace(e);
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
	    	LogUtil.printStackTrace(er);
	    }
		return videoList;
	}

	// 根据视频类型标识获得视频列表
	public static ArrayList<NewsVideo> getNewsVideoListByType(Object type, Object page, Object size, String toptype, String order) throws Exception{
		ArrayList<NewsVideo> videoList = new ArrayList<NewsVideo>();
		try{
			// No type, area or year filter ("all", as the category screen sends them); the request
			// has no slot for order. Numbers get locale grouping: page 1000 becomes "1,000".
			String url = MessageFormat.format(
					Mconst.TVNEWS_LIST_BY_TYPE,
					type, page, size, "all", "all", "all", "phone", toptype);
			Log.e(VideoUtil.class.toString(), url);
			LogUtil.i("0307", url);
			String response = HttpUtil.getResponseString(url);
			LogUtil.i("0307", response);
			if (response == null || response.trim().equals("")) {
				return videoList;
			}
			try {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					NewsVideo newsVideo = JSONToObj.toNewsVideo(obj);
					videoList.add(newsVideo);
				}
			} catch (JSONException e) {
				// The exception is rethrown unchanged so the caller sees parse failures. Only
				// Errors are absorbed, and they return the items added so far.
				throw e;
			}
		} catch (Exception e) {
			throw e;
		} catch (Error er) {
	    	LogUtil.printStackTrace(er);
	    }
		return videoList;
	}

	// 根据搜索关键字获得视频列表(含总页数)
	public static SearchResult getSearchNewsVideoListWithTotal(
			String keyword, Object page, Object size, String strIcon) throws Exception {
		// Gives null on any Exception, and the failure is logged.
		SearchResult searchResult = null;
		try{
			keyword = URLEncoder.encode(keyword.toString());
			String url = String.format(Mconst.URL_NEWS_SEARCH_WITHTOTAL,
					keyword, page, size, 2);
		    String response = HttpUtil.getResponseString(url);
			searchResult = getNewsSearchVideoList(response);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
	    	LogUtil.printStackTrace(er);
	    }
		return searchResult;
	}

	// 根据搜索关键字获得视频列表数据转换为对象
	private static SearchResult getNewsSearchVideoList(String jsonData) {
		// Gives null for blank input or malformed JSON. Otherwise each field is set only when its
		// key is present. An OutOfMemoryError leaves a partly filled result instead of null.
		SearchResult searchResult = null;
		try {
			if (jsonData == null || jsonData.trim().equals("")) {
				return searchResult;
			}
			searchResult = new SearchResult();
			try {
				JSONObject jObject = new JSONObject(jsonData);
				if (jObject.has("v")) {
					searchResult.searchWord = jObject.getString("v");
				}
				if (jObject.has("details")) {
					ArrayList<NewsVideo> videoList = new ArrayList<NewsVideo>();
					// The details value is read as text and parsed again as an array. A malformed
					// array therefore turns the whole result into null through the JSONException
					// catch.
					JSONArray jArray = new JSONArray(jObject.getString("details"));
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject obj = jArray.getJSONObject(i);
						NewsVideo newsVideo = JSONToObj.toNewsVideo(obj);
						videoList.add(newsVideo);
					}
					searchResult.mNewsVideoList = videoList;
				}
				if (jObject.has("c")) {
					// getInt throws JSONException when the value cannot be read as a number, which
					// also makes the whole result null.
					searchResult.total = jObject.getInt("c");
				}
				if (jObject.has("p")) {
					searchResult.pageNum = jObject.getInt("p");
				}
				if (jObject.has("n")) {
					searchResult.videoCount = jObject.getInt("n");
				}
			} catch (JSONException e) {
				LogUtil.printStackTrace(e);
				searchResult = null;
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}
		return searchResult;
	}

	// 根据视频标识获得相似视频列表
	public static ArrayList<Video> getVideo_film(Long videoId){
		ArrayList<Video> videoDetails = new ArrayList<Video>();
		try {
			// The address is fixed here rather than taken from Mconst. A null videoId is appended
			// as the text "null".
			String url = "http://203.0.113.10/VideoStore/user.cli?method=resemble&contentId="
					+ videoId;
			String response = HttpUtil.getResponseString(url);
			if (response != null && !response.trim().equals("")) {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					Video videoDetail = JSONToObj.toVideo(obj);
					videoDetails.add(videoDetail);
				} 
			}
		} catch (Exception e) {
			// Failures are printed and the items parsed so far are returned, so callers never see
			// an exception.
			e.printStackTrace();
		} catch (Error er) {
	    	LogUtil.printStackTrace(er);
	    }
		return videoDetails;
	}

	// 根据视频标识获得相似视频列表
	public static ArrayList<NewsVideo> getVideo_News(Long videoId) throws Exception{
		ArrayList<NewsVideo> videoDetails = new ArrayList<NewsVideo>();
		try{
			// Same request as getVideo_film, but each item becomes a NewsVideo and Exceptions
			// reach the caller.
			String url = "http://203.0.113.10/VideoStore/user.cli?method=resemble&contentId=" + videoId;
			String response = HttpUtil.getResponseString(url);
			if (response == null || response.trim().equals("")) {
				return videoDetails;
			}
			try {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					NewsVideo videoDetail = JSONToObj.toNewsVideo(obj);
					Log.e(VideoUtil.class.toString(), videoDetail.get_videoTitle());
					videoDetails.add(videoDetail);
				}
			} catch (JSONException e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		} catch (Error er) {
	    	LogUtil.printStackTrace(er);
	    }
		return videoDetails;
	}

	// 根据视频标识获得具体的分段视频详情信息
	public static ArrayList<VideoDetail> getVideoDetails(Object videoId, Object page, Object size, Object mobile){
		ArrayList<VideoDetail> videoDetails = new ArrayList<VideoDetail>();
		try {
			// MessageFormat fills the template's placeholders with the four arguments in order,
			// and numeric arguments get locale grouping.
			String url = MessageFormat.format(Mconst.MEDIAFILE_LIST_URL,
					videoId, page, size, mobile);
			String response = HttpUtil.getResponseString(url);
			if (response == null || response.trim().equals("")) {
				return videoDetails;
			}
			try {
				JSONArray jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					VideoDetail videoDetail = JSONToObj.toVideoDetail(obj);
					videoDetails.add(videoDetail);
					
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			// Only Exceptions are caught, so an Error thrown while fetching or parsing reaches the
			// caller, unlike in the other methods.
			e.printStackTrace();
		}
		return videoDetails;
	}
	
}

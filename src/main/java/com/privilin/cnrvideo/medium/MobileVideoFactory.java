/*
 * Turns JSON text from the server into model lists and maps, handing each element to JSONToObj.
 * Every parser starts from an empty container and returns it on null, blank or malformed input, so
 * none of them returns null. A JSONException partway through keeps the elements read before it.
 * The live, channel and product parsers expect an object with a state field and read data only
 * when that field is "200". The video, detail and category parsers read a top-level array.
 */
package com.privilin.cnrvideo.medium;

import com.privilin.cnrvideo.model.LiveVideo;
import com.privilin.cnrvideo.model.Product;
import com.privilin.cnrvideo.model.TvVideo;
import com.privilin.cnrvideo.model.Video;
import com.privilin.cnrvideo.model.VideoDetail;
import com.privilin.cnrvideo.util.JSONToObj;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.SearchUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileVideoFactory {
	
	
	/**
	 * 将JSON数据解析为Video列表
	 * 
	 * @param strJoson
	 *            传递过来的数据
	 * @return 直接是video的List
	 */
	public static ArrayList<Video> getVideoList(String strJoson) {
		// For example, "[{...},{...}]" yields two Videos. Null or "" yields an empty list, and
		// text that is not an array logs the JSONException and also yields an empty list.
		ArrayList<Video> newVideoList = new ArrayList<Video>();
		// The outer catches log any other exception or Error, such as one thrown inside JSONToObj,
		// and the caller still gets the list built so far.
		try {
			if (strJoson != null && !strJoson.trim().equals("")) {
				try {
					JSONArray videolist = new JSONArray(strJoson);
					for (int i = 0; i < videolist.length(); i++) {

						JSONObject jsonObject = videolist.getJSONObject(i);
						Video vo = JSONToObj.toVideo(jsonObject);
						newVideoList.add(vo);
					}
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
		return newVideoList;
	}
	/**
	 * 将JSON数据解析为直播节目单
	 * 
	 * @param json
	 *            传递过来的数据
	 * @return 以日期为key存放LiveVideo的list
	 */	
	public static HashMap<String, ArrayList<LiveVideo>> getLiveList(String json) {
		ArrayList<String> typeArrayList = new ArrayList<String>();
		HashMap<String, ArrayList<LiveVideo>> liveHashMap = new HashMap<String, ArrayList<LiveVideo>>();
		// Expects {"state":"200","bills":[{"date":...,"bill":[...]},...]}. Both keys are read
		// before the state check, so a missing one throws and the map stays empty.
		if (json != null && !json.trim().equals("")) {
			try {
				JSONObject contentsobject = new JSONObject(json);
				JSONArray bills = contentsobject.getJSONArray("bills");
				String state = contentsobject.getString("state");
				//状态为200时才解析
				if (state.equals("200") && state != null) {
					for (int i = 0; i <bills.length(); i++) {
						ArrayList<LiveVideo> newLiveVideoList = new ArrayList<LiveVideo>();//新建list
						JSONObject jsonobject = bills.getJSONObject(i);
						String type = jsonobject.getString("date");// 获取date的值
						typeArrayList.add(type);
						JSONArray jsonArray = jsonobject.getJSONArray("bill");// 获取bill数组
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonobject1=jsonArray.getJSONObject(j);
							LiveVideo vo = JSONToObj.toLiveVideo(jsonobject1);
							newLiveVideoList.add(vo);
						}
						// Each date becomes one key, so a repeated date replaces the earlier list.
						liveHashMap.put(type, newLiveVideoList);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return liveHashMap;
	}
	/**
	 * 将JSON数据解析为直播频道列表
	 * 
	 * @param strjson
	 *            传递过来的数据
	 * @return 直接是TvVideo的List
	 */
	public static ArrayList<TvVideo> getLiveList_videos(String strjson) {		
		ArrayList<TvVideo> newliveList_videos=new ArrayList <TvVideo>();
		if(strjson!=null&&!strjson.trim().equals("")){
			try {
				// Expects {"state":"200","tvs":[...]}. Any other state returns an empty list.
				JSONObject jsoninfo=new JSONObject(strjson);
				String flagstring=jsoninfo.getString("state");
				if(!flagstring.equals("")&&flagstring.equals("200")){					
				JSONArray videojsonarray=jsoninfo.getJSONArray("tvs");
				for(int i=0;i<videojsonarray.length();i++){
					JSONObject jsonobject=videojsonarray.getJSONObject(i);
					TvVideo tvvo=JSONToObj.toTvVideo(jsonobject);
					newliveList_videos.add(tvvo);
				}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
		return newliveList_videos;
	}
	
	/**
	 * 将JSON数据解析为产品列表
	 * 
	 * @param strjson
	 *            传递过来的数据
	 * @return 直接是Product的List
	 */
	public static ArrayList<Product> getProduct_list(String strjson) {		
		ArrayList<Product> product_list=new ArrayList <Product>();
		if(strjson!=null&&!strjson.trim().equals("")){
			try {
				// Same shape as the channel list, but the array key is "linkes" and each element
				// becomes a Product.
				JSONObject jsoninfo=new JSONObject(strjson);
				String flagstring=jsoninfo.getString("state");
				if(!flagstring.equals("")&&flagstring.equals("200")){					
				JSONArray videojsonarray=jsoninfo.getJSONArray("linkes");
				for(int i=0;i<videojsonarray.length();i++){
					JSONObject jsonobject=videojsonarray.getJSONObject(i);
					Product pro=JSONToObj.toProduct(jsonobject);
					product_list.add(pro);
				}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
		return product_list;
	}
	
	
	
	/**
	 * 将JSON数据解析为按分类名存放的Video列表
	 * 
	 * @param strJoson
	 *            传递过来的数据
	 * @return 以分类名为key存放video的List
	 */
	public static Map<String, List<Video>> getVideo_list(String strJoson) {

		// Expects an array of categories, each {"name":...,"contents":[...]}. The result maps each
		// name to its videos, and HashMap does not keep the input order.
		Map<String, List<Video>> map = new HashMap<String, List<Video>>();
		ArrayList<String> typeArrayList = new ArrayList<String>();
		try {
			if (strJoson != null && !strJoson.trim().equals("")) {
				try {
					JSONArray Categorylist = new JSONArray(strJoson);
					for (int i = 0; i < Categorylist.length(); i++) {
						ArrayList<Video> newVideoList = new ArrayList<Video>();
						JSONArray jsonArray = Categorylist.getJSONObject(i)
								.getJSONArray("contents");// 获取contents下面的jsonobject
						String type = Categorylist.getJSONObject(i).getString(
								"name");// 获取name的值
						typeArrayList.add(type);
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonobject = jsonArray.getJSONObject(j);
							Video vo = JSONToObj.toVideo(jsonobject);
							newVideoList.add(vo);
						}
						// typeArrayList gets one name per iteration in input order, so index i is
						// this category's name. A repeated name overwrites the earlier category's
						// list.
						map.put(typeArrayList.get(i), newVideoList);
					}
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
		return map;
	}

	/**
	 * Same pattern as getVideoList, but each element becomes a VideoDetail.
	 */
	public static ArrayList<VideoDetail> getVideoDetailList(String strJson) {
		ArrayList<VideoDetail> newDetailList = new ArrayList<VideoDetail>();
		try {
			if (strJson != null && !strJson.trim().equals("")) {
				try {
					JSONArray jsonArray = new JSONArray(strJson);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonTmp = jsonArray.getJSONObject(i);
						VideoDetail vdo = JSONToObj.toVideoDetail(jsonTmp);
						newDetailList.add(vdo);
					}
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
		return newDetailList;
	}
	
	/**
	 * hotKey is optional and hotList is required. Both are read with getString and reparsed, so
	 * each may be a nested JSON value or a string holding JSON. Null input returns an empty
	 * SearchUtils. On a JSONException the object keeps what was set before the error, for example
	 * a hot key with no name list.
	 */
	public static SearchUtils getHotWordList(String jsonData) {
		SearchUtils hotWordList = new SearchUtils();
		try {
			if (jsonData != null) {
				hotWordList = new SearchUtils();
				JSONObject jsonObject = new JSONObject(jsonData);
				if (jsonObject.has("hotKey")) {
					hotWordList.setHotKey(new JSONObject(jsonObject
							.getString("hotKey")).getString("name"));
				}
				JSONArray jsonArray = new JSONArray(jsonObject
						.getString("hotList"));
				ArrayList<String> hotNameArrayList = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					hotNameArrayList
							.add(jsonArray.getJSONObject(i).getString("name"));
				}
				hotWordList.setHotNameArrayList(hotNameArrayList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hotWordList;
	}
}

/*
 * Bundles one search response in public fields: keyword, page number, two counts and two result
 * lists.
 */
package com.privilin.cnrvideo.model;

import java.util.ArrayList;

public class SearchResult
{
	public ArrayList<NewsVideo> mNewsVideoList;
	public int videoCount;//视频总数
	public int total;//非免费的视频总数(对cntv而言)
	public String searchWord;//搜索关键词
	public int pageNum;//请求页号。
	public ArrayList<Video> videoList;
}

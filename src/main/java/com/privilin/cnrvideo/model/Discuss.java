/*
 * Groups one page of parsed user comments: a title, a growing list of DiscussItem entries, and
 * total page and comment counts that are set separately and not derived from the list.
 */
package com.privilin.cnrvideo.model;

import java.util.ArrayList;

//用户评论
public class Discuss
{
	private String _title ="";
	public String get_title() {
		return _title;
	}

	public void set_title(String _val) {
		this._title = _val;
	}
	
	//用户评论列表	
	private ArrayList<DiscussItem> _items =new ArrayList<DiscussItem>();
	/**
	 * Returns the live list, not a copy, so changes made by the caller alter this object.
	 */
	public ArrayList<DiscussItem> get_items() {
		return _items;
	}
	
	public void add_items(DiscussItem item)
	{
		_items.add(item);
	}
	
	public Discuss()
	{
		super();
		
	}
	//解析到的总页数
	private int totalPage;
	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	//解析到的评论总数
	private int valueCount;
	public int getValueCount() {
		return valueCount;
	}

	public void setValueCount(int valueCount) {
		this.valueCount = valueCount;
	}

	/**
	 * Replaces the whole list, so later add_items calls append to the list passed in here.
	 */
	public void set_items(ArrayList<DiscussItem> _vitems) {
		this._items = _vitems;
	}

}

/*
 * Holds one playback segment: a main URL, a second lowUrl address and two ints, duration and
 * milli, which start at 0 and are stored without checks or unit conversion.
 */
package com.privilin.cnrvideo.model;

/**
 * @Description:跳转播放时间信息
 */
public class Segment {
	
	private String url;
	private String lowUrl;
	private int duration;
	private int milli;
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLowUrl() {
		return lowUrl;
	}
	public void setLowUrl(String lowUrl) {
		this.lowUrl = lowUrl;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public int getMilli() {
		return milli;
	}
	public void setMilli(int milli) {
		this.milli = milli;
	}

}

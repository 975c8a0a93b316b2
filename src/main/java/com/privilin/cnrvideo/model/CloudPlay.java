/*
 * One cloud play record filled through setters. The cloud play screen reads only title, vid and t:
 * vid identifies the video and t is the position handed to the player and shown as the watched
 * time.
 */
package com.privilin.cnrvideo.model;

/**
 * @Description: 云播放记录
 */
public class CloudPlay {
	private String title;
	private long vid;
	private long nextVid;
	private long sid;
	private int cid;
	private int client;
	private int t;
	private int status;
	private int channel;

	public String getTitle() {
		return title;
	}

	public long getVid() {
		return vid;
	}

	public int getT() {
		return t;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVid(long vid) {
		this.vid = vid;
	}

	public void setNextVid(long nextVid) {
		this.nextVid = nextVid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public void setT(int t) {
		this.t = t;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}
}

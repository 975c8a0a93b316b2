/*
 * Describes the newest release the server offers: its edition string, whether the upgrade is
 * normal or forced, and where the package is downloaded from. It has plain getters and setters and
 * no logic.
 */
package com.privilin.cnrvideo.model;

/**
 * @Description: 服务器上的最新版本
 */
public class Version {
	// 版本号
	private String edition;
	// normal 或 force (强制升级)
	private String force;
	// apk下载地址
	private String url;

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public String getForce() {
		return force;
	}

	public void setForce(String force) {
		this.force = force;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

/*
 * Callback through which a download loop reports its running byte count.
 */
package com.privilin.cnrvideo.predownload;

public interface DownloadProgressListener {

	/**
	 * 设置已经下载的进度
	 */
	public void onDownloadSize(int size);
}

/*
 * Passes the video list, context and image loader to GridViewAdapter unchanged with false as the
 * fourth argument, and adds no behaviour of its own.
 */
package com.privilin.cnrvideo.adapter;

import android.content.Context;

import com.privilin.cnrvideo.model.Video;
import com.privilin.common.imageloader.ImageWorker;

import java.util.List;

/**
 * 分类页的宫格：竖版海报、标题和付费标记，即 GridViewAdapter 的竖图格子。
 * 列表对象由调用方持有，翻页时追加后 notifyDataSetChanged 即可。
 */
public class ChannelAdapter extends GridViewAdapter {

	public ChannelAdapter(List<Video> list, Context context, ImageWorker iWorker) {
		super(list, context, iWorker, false);
	}
}

/*
 * Fills grid cells from a list of Video items, each showing a picture, the subject title and a
 * badge for items that are not free. The cell layout is picked by horizontalImg when a cell is
 * first inflated. Views are cached in a ViewHolder kept as the cell's tag, and pictures load
 * through the shared ImageWorker.
 */
package com.privilin.cnrvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.model.Video;
import com.privilin.common.imageloader.ImageWorker;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

private List<Video> videoList;
private Context context;
private ImageWorker iWorker;
/**
 * Unboxed only when a cell is inflated, so a null value throws there. Recycled cells keep the
 * layout they were inflated with, so both layouts must contain all three ids looked up in getView.
 */
private Boolean horizontalImg;

public GridViewAdapter(List<Video> list, Context context, ImageWorker iWorker, Boolean horizontalImg){
	this.context = context;
	this.videoList = list;
	this.iWorker = iWorker;
	this.horizontalImg = horizontalImg;
}
@Override
public int getCount() {
	// videoList must be non-null; unlike getView's inputs, it is not checked here.
	return videoList.size();
}

@Override
public Object getItem(int position) {
	return videoList.get(position);
}

@Override
public long getItemId(int position) {
	return position;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
     ViewHolder holder;
     if(convertView == null){
     	if( horizontalImg){
     		convertView = LayoutInflater.from(context).inflate(R.layout.one_new_list_item, null);
     	}
     	else{
     	convertView = LayoutInflater.from(context).inflate(R.layout.one_mullist_list_item, null);
     	}
     	
     	holder = new ViewHolder();
     	holder.mullist_list_item_picture = (ImageView) convertView.findViewById(R.id.mullist_list_item_picture);
     	holder.vip_img = (ImageView) convertView.findViewById(R.id.vip_img);
     holder.mullist_list_item_title = (TextView) convertView.findViewById(R.id.mullist_list_item_title);

     	convertView.setTag(holder);
     }
     else{
         holder = (ViewHolder) convertView.getTag();
     }
     
         // The same picture getter is used for both layouts.
         iWorker.loadImage(videoList.get(position).getVerBigPic() ,holder.mullist_list_item_picture); 
         String title = videoList.get(position).getSubjectTitle() ;
         holder.mullist_list_item_title.setText(title);
         
         if(title.length()>7){
         	title.substring(0, 6);
         	}
     
         // Set in both branches so a recycled cell does not keep the previous item's badge.
         // INVISIBLE keeps the badge's space in the layout.
         if(videoList.get(position).getIsFree()){
         	holder.vip_img.setVisibility(View.INVISIBLE);
         } else {
         	holder.vip_img.setVisibility(View.VISIBLE);
         }
	return convertView;
}

class ViewHolder {
	ImageView mullist_list_item_picture;
	TextView  mullist_list_item_title;
	ImageView vip_img;
} 

}

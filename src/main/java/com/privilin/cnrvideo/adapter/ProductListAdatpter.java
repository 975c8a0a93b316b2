/*
 * Lists products with a logo, name and note. Each row has a button that records a download
 * statistic, then either starts a background download for APK links or opens the link in a viewing
 * app. The row count is held apart from the list: it starts at the list size and can be changed
 * through setCount.
 */
package com.privilin.cnrvideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.httputil.DownloadService;
import com.privilin.cnrvideo.httputil.StatUtil;
import com.privilin.cnrvideo.model.Product;
import com.privilin.common.imageloader.ImageWorker;

import java.util.List;

/**
 * appLogo、AppName、AppRemark、下载/进入
 *
 */
public class ProductListAdatpter extends BaseAdapter {
	
	/**
	 * Number of rows reported to the list; it stays 0 if the constructor gets a null list.
	 */
	private int count;
	private List<Product> productList;
	private Context context;
	private ImageWorker iWorker;



	public ProductListAdatpter(List<Product> productList, Context context, ImageWorker imageWorker) {
		super();
		this.context = context;
		this.productList = productList;
		this.iWorker = imageWorker;
		if(productList != null)
			this.count = productList.size();
	}

	/**
	 * getView reads productList.get(position) without a bounds check, so the count set here must
	 * not exceed the list size.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.product_list_item, null);
			holder = new ViewHolder();
			holder.appLogo = (ImageView) convertView
					.findViewById(R.id.appLogo);
			holder.appTitle = (TextView) convertView
					.findViewById(R.id.appTitle);
			holder.appRemark = (TextView) convertView
					.findViewById(R.id.appRemark);
			holder.appEnter = (ImageButton) convertView
					.findViewById(R.id.appEnter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		iWorker.loadImage(productList.get(position).getImgUrl(), holder.appLogo);
		holder.appTitle.setText(productList.get(position).getProduct_name());
		holder.appRemark.setText(productList.get(position).getNote());
		holder.appEnter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click re-checks the position against the current list, so a row whose
				// product is gone does nothing.
				if(productList != null && productList.size()>0 && position < productList.size()){
					Product pro = productList.get(position);
					if(pro != null && pro.getDownUrl() != null){
						String url = pro.getDownUrl();
						//统计下载数量
						StatUtil.appDownloadLog(pro.getProduct_id(), "0");
						// The test is case-insensitive and matches .apk anywhere in the URL, so a
						// link ending in App.APK is downloaded through DownloadService. Its id
						// comes from Integer.valueOf on the product id, which must therefore parse
						// as an integer.
						if(url.toLowerCase().contains(".apk")){
							Toast.makeText(context, "已启动后台下载程序", Toast.LENGTH_SHORT).show();
							DownloadService.downNewFile(pro.getDownUrl(), Integer.valueOf(pro.getProduct_id()), pro.getProduct_name());
						}else{
							// Any other link is handed to the system as an ACTION_VIEW intent.
							Intent intent = new Intent();  
							intent.setAction("android.intent.action.VIEW");  
							Uri content_url = Uri.parse(pro.getDownUrl());  
							intent.setData(content_url);  
							context.startActivity(intent);
						}
					}
				}
				
			}
		});
		return convertView;

	}

	class ViewHolder {
		TextView appTitle;
		ImageButton appEnter;
		ImageView appLogo;
		TextView appRemark;
	}

}

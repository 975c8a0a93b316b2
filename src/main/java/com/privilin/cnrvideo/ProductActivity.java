/*
 * Loads a product list through DataProvider while a spinner dialog is showing, then shows the
 * products in a list whose images come from an ImageFetcher. The fetch is asynchronous. Its
 * callbacks check hasdestory so that they neither dismiss the dialog nor bind views after
 * onDestroy. Creating the activity also starts DownloadService. Tapping an item only logs that
 * product's download URL.
 */
package com.privilin.cnrvideo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privilin.cnrvideo.adapter.ProductListAdatpter;
import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.httputil.DownloadService;
import com.privilin.cnrvideo.medium.DataProvider;
import com.privilin.cnrvideo.model.Product;
import com.privilin.common.imageloader.ImageFetcher;
import com.privilin.common.imageloader.ImageWorker;

import java.util.List;

public class ProductActivity extends WapForbiddenActivity {

	/**
	 * Set only in onDestroy; the data callbacks read it because they may arrive after the activity
	 * is gone.
	 */
	private boolean hasdestory = false;
	private ProgressDialog mypDialog = null;// 加载框可以显示滚动条,告知用户程序正在加载.

	private List<Product> productList;
	private ProductListAdatpter productListAdatpter;
	private ListView listView;
	private ImageWorker iWorker;

	private LinearLayout linearLayLoading;

	/**
	 * Depends on showProcessDialog having run first, which onCreate ensures by calling it before
	 * loadProductData.
	 */
	private void dismissmypDialog() {
		if (!hasdestory)
			mypDialog.dismiss();
	}

	private void showProcessDialog() {
		try {
			mypDialog = new ProgressDialog(this);
			// 实例化
			mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// 风格为圆形，旋转的
			mypDialog.setTitle("请稍候");
			// 设置大标题
			mypDialog.setMessage("正在提交请求");
			// 小内容
			mypDialog.setIcon(R.drawable.icon);
			// 设置图标，默认为默认属性
			mypDialog.setCancelable(true);
			// 设置进度条是否可以按退回键取消
			mypDialog.show();
			// 将ProgressDialog显示
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		hasdestory = true;
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.product_layout);
		linearLayLoading = (LinearLayout) findViewById(R.id.linearLayLoading);
		listView = (ListView) findViewById(R.id.mListView);
		iWorker = new ImageFetcher(this, 255, 255);
		// The dialog is shown before the request starts, so whichever callback fires can dismiss
		// it.
		showProcessDialog();
		loadProductData();

		Intent intent = new Intent(this, DownloadService.class);
		startService(intent);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Guards against a tap before any data arrives and against a position beyond the
				// list.
				if (null != productList && productList.size() > 0
						&& pos < productList.size()) {
					Product product = productList.get(pos);
					Log.d("System.out", product.getDownUrl());
				}
			}

		});
	}

	private void loadProductData() {
		try {
			DataProvider.getInstance().getData(Mconst.THIRD_LINK,
					new DataProvider.DataListener() {
						@Override
						public void onDataReady(DataProvider.DataHolder dataHolder) {
							dismissmypDialog();
							// If products is null, the spinner is closed but neither the list nor
							// the loading layout changes.
							if (!hasdestory && dataHolder.products != null) {
								productList = dataHolder.products;
								Log.e(ProductActivity.class.toString(),
										productList.toString());
								bindListView();
							}
						}

						@Override
						public void onNoData(int state) {
							dismissmypDialog();
							linearLayLoading.setVisibility(View.VISIBLE);
						}
					}, DataProvider.PRIDUCT_LIST);
		} catch (Exception e) {
			dismissmypDialog();
			linearLayLoading.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}

	private void bindListView() {
		try {
			productListAdatpter = new ProductListAdatpter(productList, this,
					iWorker);
			listView.setAdapter(productListAdatpter);
			// The loading layout is hidden only after the adapter is set, so it stays up if
			// binding throws.
			linearLayLoading.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void alertDialog(String msg) {
		try {
			android.app.AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(msg);
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			android.app.AlertDialog alert = b.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key opens search and is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent intent = new Intent("com.privilin.cnrvideo.action.search");
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		try {
			// As in the other screens, only these keys reach super; every other key is swallowed
			// and reported as handled.
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
					|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
					|| event.getKeyCode() == KeyEvent.KEYCODE_HOME
					|| event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				result = super.dispatchKeyEvent(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}

/*
 * Fetches the protocol text on a pool thread and shows it in a TextView. The network is checked
 * first; without it, a toast is shown through runOnUiThread and nothing is fetched. The fetched
 * text goes to mHandler as MSG_GET_PROTOCAL, and on the main thread the handler turns the text's
 * literal backslash-n sequences into line breaks before display.
 */
package com.privilin.cnrvideo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.cnrvideo.httputil.HttpDataUtil;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.NetTools;
import com.privilin.cnrvideo.util.ThreadPoolWrap;

public class ProtocolReadActivity extends WapForbiddenActivity {
	 private final int MSG_GET_PROTOCAL = 1;
	private TextView textview_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol_read_activity);
		textview_content = (TextView) findViewById(R.protocol_read_activity.textview_content);
		 // mHandler is declared below, but field initializers run when the activity is
		 // constructed, so it is set before onCreate starts this task.
		 Runnable t = new Runnable() {
			 @Override
			 public void run() {

				 try {
					 if(!NetTools.checkNetworkAvalible(getApplicationContext())){
						 runOnUiThread(new Runnable() { public void run() {
						 Toast.makeText(ProtocolReadActivity.this,R.string.checknetwork, Toast.LENGTH_SHORT).show();
						 }});
					 }else{
						 String res = HttpDataUtil.getProtocalString();
						 Message msg = Message.obtain();
						 msg.what = MSG_GET_PROTOCAL;
						 msg.obj = res;
						 mHandler.sendMessage(msg);

					 }

				 }catch (Exception e){
					 LogUtil.printStackTrace(e);
				 }

			 }

		 };
		 ThreadPoolWrap.getThreadPool().executeTask(t);
	}
	/**
	 * Created with the activity on the main thread, so setText here runs on the UI thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what){
					case MSG_GET_PROTOCAL:
						String protocol = msg.obj.toString();
						if(protocol != null){
							String protocolTemp = protocol.replace("\\n","\n"); // 将文本中的 “\n” 字样替换为换行
							textview_content.setText(protocolTemp);
						}
						break;
				}
			}catch(Exception e){
				LogUtil.printStackTrace(e);
			}catch(Error e){
				LogUtil.printStackTrace(e);
			}
		}

	};
}

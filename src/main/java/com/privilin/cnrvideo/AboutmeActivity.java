/*
 * Shows a fixed description of the app in the about screen, with the client version added to its
 * end once the layout is set.
 */
package com.privilin.cnrvideo;

import android.os.Bundle;
import android.widget.TextView;

import com.privilin.cnrvideo.config.Mconst;

public class AboutmeActivity extends WapForbiddenActivity {
	private TextView textview_content;
	private String protocolTemp="    《星河影音》是由某广播机构旗下手机新媒体公司星河传媒主导开发的手机视频客户端，是一款集网络视听互动与电视节目于一体的视频娱乐应用软件。\n\n版本号是：";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutme_layout);
		textview_content=(TextView)findViewById(R.id.textview_content);
		// Mconst.clientVersion is added straight after the closing "版本号是：" of the text.
		protocolTemp+=Mconst.clientVersion;
		textview_content.setText(protocolTemp);
	}
}

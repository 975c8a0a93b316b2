/*
 * Collects feedback text and an optional contact, checks them, and sends them through
 * StatUtil.submitFeedback when a network is available. A blank contact skips the contact checks. A
 * filled-in contact must pass the phone or email check before the content is checked. A successful
 * submit shows a thank-you toast and finishes the activity; each failing case shows a toast and
 * leaves the form open.
 */
package com.privilin.cnrvideo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privilin.cnrvideo.httputil.StatUtil;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.NetTools;
import com.privilin.cnrvideo.util.StrUtil;

public class FeedbackActivity extends WapForbiddenActivity {
	private EditText txtContent;
	private EditText txtTelephone;

	SharedPreferences sharePreferences;
	SharedPreferences.Editor edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.feeback_layout);

			txtContent = (EditText) findViewById(R.id.txtContent);
			txtTelephone = (EditText) findViewById(R.id.txtTelephone);
			Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						String telephone = txtTelephone.getText().toString()
								.trim();
						String strcontent = txtContent.getText().toString()
								.trim();

						// 用户没有输入交流方式，则直接提交
						if (telephone.equals("") || telephone.length() < 0) {
							// Content is still required on this path, and a submit then sends the
							// empty contact string.
							if (strcontent.equals("") || strcontent.length() < 0) {
								Toast.makeText(v.getContext(), "请输入反馈内容", Toast.LENGTH_SHORT)
										.show();
							} else {
								// The network is checked only after the input passes, so an
								// offline user sees the network message and keeps the typed text.
								if (NetTools
										.checkNetworkAvalible(getApplicationContext())) {
									StatUtil.submitFeedback(
											FeedbackActivity.this, telephone,
											strcontent);
									Toast.makeText(v.getContext(),
											"提交成功，感谢支持！", Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Toast.makeText(
											v.getContext(),
											FeedbackActivity.this
													.getResources()
													.getString(R.string.net_message),
											Toast.LENGTH_SHORT).show();
								}

							}
						} else {
							// 验证交流方式邮箱或者手机号码
							if (!StrUtil.checkPhone(telephone)
									&& !StrUtil.checkEmailUserName(telephone)) {
								// Reached when the contact passes neither StrUtil.checkPhone nor
								// StrUtil.checkEmailUserName; the content is not checked in this
								// case.
								Toast.makeText(v.getContext(), "输入联系方式不正确，请重新输入",
										Toast.LENGTH_SHORT).show();
							} else if (strcontent.equals("")
									|| strcontent.length() < 0) {
								Toast.makeText(v.getContext(), "请输入反馈内容", Toast.LENGTH_SHORT)
										.show();
							} else {
								// Same submit path as for a blank contact, but with the checked
								// contact passed along.
								if (NetTools
										.checkNetworkAvalible(getApplicationContext())) {
									StatUtil.submitFeedback(
											FeedbackActivity.this, telephone,
											strcontent);
									Toast.makeText(v.getContext(),
											"提交成功，感谢支持！", Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Toast.makeText(
											v.getContext(),
											FeedbackActivity.this
													.getResources()
													.getString(R.string.net_message),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (Exception e) {
						LogUtil.printStackTrace(e);
					} catch (Error e) {
						LogUtil.printStackTrace(e);
					}
				}
			});
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key opens the search screen and is still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent intent = new Intent("com.privilin.cnrvideo.action.search");
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Every key goes to the default handling. If that throws, the error is logged and the key
		// counts as handled.
		boolean result = true;
		try {
			result = super.dispatchKeyEvent(event);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
		return result;
	}
}

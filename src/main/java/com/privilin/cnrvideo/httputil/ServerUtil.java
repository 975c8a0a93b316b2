/*
 * Builds query URLs and fetches an XML version description from a server. getNewVersion hands a
 * VersionUpdateHandler to XMLParse, which builds a fresh handler of that class and feeds the HTTP
 * body through a shared namespace-aware SAX parser factory. The version is then read from
 * VersionUpdateHandler's static field current. Nothing is fetched while
 * NetEventReceive.connectInfo is false.
 */
package com.privilin.cnrvideo.httputil;

import android.content.Context;

import com.privilin.cnrvideo.model.Version;
import com.privilin.cnrvideo.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ServerUtil {

	private static final SAXParserFactory spf = SAXParserFactory.newInstance();
	static {
		// Android's SAX parsers fill localName by default; a JVM's only when namespace-aware
		spf.setNamespaceAware(true);
	}

	/**
	 * 连接字符拼接
	 * 
	 * @param paras
	 * @param site
	 * @return
	 */
	public static String buildURL(HashMap<String, String> paras, String site) {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(site);
			// Keys and values are appended as given, with no URL encoding and in HashMap order, so
			// {"a":"1","b":"2"} with site "s" gives "s?a=1&b=2" or "s?b=2&a=1". A null map throws
			// after site is appended, and the catch returns just site.
			if (paras.isEmpty())
				return sb.toString();
			sb.append("?");
			Iterator<Map.Entry<String, String>> iter = paras.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> para = iter.next();
				sb.append(para.getKey());
				sb.append("=");
				sb.append(para.getValue());
				if(iter.hasNext())
					sb.append("&");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	/************************************本地检测服务器更新信息******************************************************/

	public Version getNewVersion(Context context, String mURL) {
		Version version = null;
		try {
			VersionUpdateHandler handler = new VersionUpdateHandler();
			handler = (VersionUpdateHandler) this.XMLParse(mURL, handler);
			// The version is taken from the static field current rather than from the handler
			// XMLParse returns.
			version = VersionUpdateHandler.current;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * XML解析，返回DefaultHandler
	 * 
	 * @param mURL
	 * @param mDefaultHandler
	 * @return
	 */
	private DefaultHandler XMLParse(String mURL, DefaultHandler mDefaultHandler) {
		if (NetEventReceive.connectInfo) {
			InputStream input = null;
			HttpURLConnection httpConn0 = null;
			try {
				// Only the class of the passed handler matters: a new instance is built through
				// its no-argument constructor, and the parser fills that instance, not the
				// caller's object.
				mDefaultHandler = (DefaultHandler) mDefaultHandler.getClass().newInstance();
				URL url0 = new URL(mURL);
				httpConn0 = (HttpURLConnection) url0.openConnection();
				httpConn0.setDoInput(true);
				httpConn0.setConnectTimeout(5000);
				httpConn0.setRequestMethod("GET");
				httpConn0.connect();
				for (int index = 0; index < 3; index++) {
					int resCode = httpConn0.getResponseCode();
					if (resCode == HttpURLConnection.HTTP_OK) {
						input = httpConn0.getInputStream();
						input = httpConn0.getInputStream();
						SAXParser parser = spf.newSAXParser();
						XMLReader xmlreader = parser.getXMLReader();
						// 禁止解析外部实体
						try {
							// A reader that rejects either feature throws, and that exception is
							// ignored, so parsing still goes ahead.
							xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception ignored) {
						}
						xmlreader.setContentHandler(mDefaultHandler);
						InputSource is = new InputSource(input);
						xmlreader.parse(is);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.closeStream(input);
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						LogUtil.printStackTrace(e);
					}
				}
				if (httpConn0 != null) {
					httpConn0.disconnect();
				}
			}
		}
		// Returns the caller's own handler unchanged when connectInfo is false, and otherwise the
		// new instance, even when the request or parse failed.
		return mDefaultHandler;
	}

}

/*
 * SAX handler that reads a version-check XML reply into the shared static Version object.
 * characters gathers an element's text into content. endElement then trims that text, stores it in
 * current according to the element's local name (sv, um or url), and clears content for the next
 * element.
 */
package com.privilin.cnrvideo.httputil;

import com.privilin.cnrvideo.model.Version;
import com.privilin.cnrvideo.util.LogUtil;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @filename VersionUpdateHandler.java
 * @description 检查客户端最新版本信息
 */
public class VersionUpdateHandler extends DefaultHandler {

	/**
	 * Static and never reset here, so every handler shares it, and a tag missing from a later
	 * reply keeps its earlier value.
	 */
	public static Version current = new Version();
	
    /** 当前正在解析中的内容 */
    protected String content;
    
    public void characters(char[] ch, int start, int length) throws SAXException {
	    	try{
	    	String str = new String(ch, start, length);
	        if (!str.equals("\n")) {/* 回车跳过 */
	            if (content != null) {
	                content += str;
	            } else {
	                content = str;
	            }
	        }
	    	}catch(Exception e){
	    	  LogUtil.printStackTrace(e);
	    	} catch (Error er) {
	        	LogUtil.printStackTrace(er);
            }
    }
    
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    	try{
	    	if(content != null){
		    	content = content.trim(); /* 清空收尾的空白字符 */
		    }
		
		    if ( "sv".equalsIgnoreCase(localName) ) { // sv    版本号
		        	current.setEdition(content);
		    } else if ( "um".equalsIgnoreCase(localName) ) { // um    强制更新
		    	    current.setForce(content);
		    } else if ( "url".equalsIgnoreCase(localName) ) { // url    新版本下载地址
		    	    current.setUrl(content);
		    }
		    
		    content = null;
    	}catch(Exception e){
    	  LogUtil.printStackTrace(e);
    	} catch (Error er) {
        	LogUtil.printStackTrace(er);
        }
    }
}

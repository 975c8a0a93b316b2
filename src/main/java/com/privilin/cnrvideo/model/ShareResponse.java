package com.privilin.cnrvideo.model;

/**
 * @Description: 分享接口的应答 (Gson按字段名填充; 调用方不读任何字段)
 */
public class ShareResponse {
}

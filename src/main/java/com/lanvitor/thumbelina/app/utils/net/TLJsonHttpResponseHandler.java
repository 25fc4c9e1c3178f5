package com.lanvitor.thumbelina.app.utils.net;

import http.JsonHttpResponseHandler;

/**
 * 
 * json http 请求适配器
 * 
 */
public class TLJsonHttpResponseHandler extends JsonHttpResponseHandler {

}

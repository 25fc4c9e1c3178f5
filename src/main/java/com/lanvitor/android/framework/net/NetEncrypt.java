package com.lanvitor.android.framework.net;

public interface NetEncrypt {

	/**
	 * 对key/value参数进行编码
	 * 
	 * @param address
	 * @return
	 */
	public String encrypt(String address);
	
}

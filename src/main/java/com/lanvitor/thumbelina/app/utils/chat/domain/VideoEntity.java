package com.lanvitor.thumbelina.app.utils.chat.domain;

/**
 * Plain data holder with public mutable fields and no validation; unset fields stay null or zero.
 */
public class VideoEntity {

	/** 文件路径 */
	public String filePath;
	
	/** 视频ID */
	public int ID;
	
	/** 视频标题 */
	public String title;
	
	/** 视频大小 */
	public int size;
	
	/** 视频时间长度 */
	public int duration;
}

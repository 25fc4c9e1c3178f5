/*
 * Pairs a body-type code and display name with two int drawable ids, one for the normal and one
 * for the selected state, all set at construction and replaceable through setters.
 */
package com.lanvitor.thumbelina.app.model;

/**
 * 车型实体，区别于品牌(车系)
 */
public class CarShapeModel {
	private String code;
	private String name;
	private int drawableid;
	private int drawableidSelected;
	
	public CarShapeModel(String code,String name,int drawableid,int drawableidSelected){
		this.name=name;
		this.code = code;
		this.drawableid=drawableid;
		this.drawableidSelected=drawableidSelected;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * Alias of getDrawableid; both getters read, and both setDrawable and setDrawableid write, the
	 * same drawableid field.
	 */
	public int getDrawable() {
		return drawableid;
	}
	public void setDrawable(int drawable) {
		this.drawableid = drawable;
	}

	public int getDrawableid() {
		return drawableid;
	}

	public void setDrawableid(int drawableid) {
		this.drawableid = drawableid;
	}

	public int getDrawableidSelected() {
		return drawableidSelected;
	}

	public void setDrawableidSelected(int drawableidSelected) {
		this.drawableidSelected = drawableidSelected;
	}
	
}

/*
 * Serializable holder for one picture string, pictureBig. The field has package access, so classes
 * in the same package can bypass its getter and setter.
 */
package com.lanvitor.thumbelina.app.model;

import java.io.Serializable;

public class CarDetailPicsModel implements Serializable {
	private static final long serialVersionUID = 2373883518612768802L;
	String pictureBig;

	public String getPictureBig() {
		return pictureBig;
	}

	public void setPictureBig(String pictureBig) {
		this.pictureBig = pictureBig;
	}

}

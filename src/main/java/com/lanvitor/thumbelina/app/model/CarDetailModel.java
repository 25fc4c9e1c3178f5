/*
 * Serializable holder for one car's detail data: seller, contact phones, config and report links,
 * favorite and order flags, pictures, parameters, car info and flash info. It only stores values
 * through getters and setters and performs no checks. Until a setter is called, carFavoriteNum is
 * 0, the booleans are false and the object fields are null.
 */
package com.lanvitor.thumbelina.app.model;

import java.io.Serializable;
import java.util.List;

public class CarDetailModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the class version the same when fields change; changing this
	 * number makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -1951184281484556264L;
	private SellerDto sellerDto;
	private String contactPerson;
	private String contactPhone;
	private String freePhone;
	private String configUrl;
	private String reportUrl;
	private int carFavoriteNum;
	private boolean hasFavorite;
	private boolean hasOrder;
	private String bigimage;
	/**
	 * Its accessors are isNotLike() and setNotLike(), so JavaBeans-style tools see this as a
	 * property called notLike.
	 */
	private boolean isNotLike;
	public String getIsFlash() {
		return isFlash;
	}

	public void setIsFlash(String isFlash) {
		this.isFlash = isFlash;
	}

	/**
	 * isFlash holds a String, not a boolean, despite its name; nothing here checks or converts its
	 * value.
	 */
	private String isFlash;
	/**
	 * Serializing this object also serializes these non-null nested values, so their runtime types
	 * must be Serializable. Otherwise Java serialization throws NotSerializableException.
	 * CarDetailPicsModel implements Serializable.
	 */
	private List<CarDetailPicsModel> carPics;
	private DetailCarParamterModel paramter;
	private DetailCarInfoModel carInfo;
	private FlashInfoModel flashInfo;
	public SellerDto getSellerDto() {
		return sellerDto;
	}

	public void setSellerDto(SellerDto sellerDto) {
		this.sellerDto = sellerDto;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getFreePhone() {
		return freePhone;
	}

	public void setFreePhone(String freePhone) {
		this.freePhone = freePhone;
	}

	public String getConfigUrl() {
		return configUrl;
	}

	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	public List<CarDetailPicsModel> getCarPics() {
		return carPics;
	}

	public void setCarPics(List<CarDetailPicsModel> carPics) {
		this.carPics = carPics;
	}

	public boolean isHasFavorite() {
		return hasFavorite;
	}

	public void setHasFavorite(boolean hasFavorite) {
		this.hasFavorite = hasFavorite;
	}

	public boolean isHasOrder() {
		return hasOrder;
	}

	public void setHasOrder(boolean hasOrder) {
		this.hasOrder = hasOrder;
	}

	public int getCarFavoriteNum() {
		return carFavoriteNum;
	}

	public void setCarFavoriteNum(int carFavoriteNum) {
		this.carFavoriteNum = carFavoriteNum;
	}

	public DetailCarParamterModel getParamter() {
		return paramter;
	}

	public void setParamter(DetailCarParamterModel paramter) {
		this.paramter = paramter;
	}

	public String getBigimage() {
		return bigimage;
	}

	public void setBigimage(String bigimage) {
		this.bigimage = bigimage;
	}

	public DetailCarInfoModel getCarInfo() {
		return carInfo;
	}

	public void setCarInfo(DetailCarInfoModel carInfo) {
		this.carInfo = carInfo;
	}

	public FlashInfoModel getFlashInfo() {
		return flashInfo;
	}

	public void setFlashInfo(FlashInfoModel flashInfo) {
		this.flashInfo = flashInfo;
	}

	public boolean isNotLike() {
		return isNotLike;
	}

	public void setNotLike(boolean isNotLike) {
		this.isNotLike = isNotLike;
	}
}

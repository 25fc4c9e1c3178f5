/*
 * Holds one used-car listing as a mutable bean: identity, names, year and mileage buckets, prices,
 * picture URLs with optional decoded bitmaps, and six flags for new, reduced, favorite, ordered,
 * recommended and disliked. Each listing field is plain state set through its setter or filled
 * from JSON by Gson, with no validation or derived values. Getters return exactly what was stored,
 * so an object with nothing set reads null, 0, 0.0 or false.
 */
package com.lanvitor.thumbelina.app.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 车源实体
 */
public class CarModel implements Serializable {

	/**
	 * A fixed stream version keeps instances written by Java serialization readable after
	 * compatible field changes, and changing it makes older streams fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	
	/**车源id**/
	private String id;
	
	/**车型名称**/
	private String modelName;
	
	/**车款名称**/
	private String carAllName;
	
	/**车款简称**/
	private String carShortName;
	
	/**年龄段**/
	private String yearsRangeName;
	
	/**展示上牌日期**/
	private String firstLicensePlateDateShow;
	
	/**里程数 单位km**/
	private float mileageKM;
	
	/**里程数段**/
	private String mileageRangeName;
	
	/**新车参考价格(原价)**/
	private String newPrice;
	
	/**实际售价**/
	private String salePrice;
	
	/**首付**/
	private int downPrice;
	
	/**大图图片地址**/
	private String pictureBig;
	
	/**小图图片地址**/
	private String pictureSmall;
	
	/**大图图片bitmap对象**/
	private Bitmap pictureBigBitmap;
	
	/**小图图片bitmap对象**/
	private Bitmap pictureSmallBitmap;
	
	/**是否是近期新上架**/
	@SerializedName("new")
	private boolean newCar;
	
	/**是否是已降价**/
	private boolean markDown;
	
	/**是否已收藏**/
	private boolean isfavorite;
	
	/** 该车是否有过订单/定金**/
	private boolean hasOrder;
	
	/** 该车的订单状态 */
	private String status;
	
	/** 是否推荐*/
	private boolean recommand;

	/** 关注量*/
	private int favCount;
	
	/**级别名称**/
	private String levelName;

	/**是否不喜欢该车源**/
	private boolean notLike;
	
	/** 排放名称**/
	private String emissionStandardName;
	
	/** 城市名称**/
	private String cityName;
	
	/**推荐标签**/
	private String qualityAssurance;
	
	public String getQualityAssurance() {
		return qualityAssurance;
	}

	public void setQualityAssurance(String qualityAssurance) {
		this.qualityAssurance = qualityAssurance;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Independent of status: setting one never updates the other, so callers keep the two
	 * consistent themselves.
	 */
	public boolean isHasOrder() {
		return hasOrder;
	}

	public void setHasOrder(boolean hasOrder) {
		this.hasOrder = hasOrder;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getCarAllName() {
		return carAllName;
	}

	public void setCarAllName(String carAllName) {
		this.carAllName = carAllName;
	}

	public String getCarShortName() {
		return carShortName;
	}

	public void setCarShortName(String carShortName) {
		this.carShortName = carShortName;
	}

	public String getYearsRangeName() {
		return yearsRangeName;
	}

	public void setYearsRangeName(String yearsRangeName) {
		this.yearsRangeName = yearsRangeName;
	}

	public String getFirstLicensePlateDateShow() {
		return firstLicensePlateDateShow;
	}

	public void setFirstLicensePlateDateShow(String firstLicensePlateDateShow) {
		this.firstLicensePlateDateShow = firstLicensePlateDateShow;
	}

	/**
	 * Raw kilometres as a float, separate from mileageRangeName; the bucket is not computed from
	 * this value here, so both must be set to agree.
	 */
	public float getMileageKM() {
		return mileageKM;
	}

	public void setMileageKM(float mileageKM) {
		this.mileageKM = mileageKM;
	}

	public String getMileageRangeName() {
		return mileageRangeName;
	}

	public void setMileageRangeName(String mileageRangeName) {
		this.mileageRangeName = mileageRangeName;
	}

	public String getNewPrice() {
		return newPrice;
	}

	public void setNewPrice(String newPrice) {
		this.newPrice = newPrice;
	}

	/**
	 * Prices are kept as strings exactly as supplied, so comparing or summing them needs parsing
	 * first; downPrice is the only integer price.
	 */
	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	/**
	 * Reads 0 when never set, which cannot be told apart from a real zero down payment.
	 */
	public int getDownPrice() {
		return downPrice;
	}

	public void setDownPrice(int downPrice) {
		this.downPrice = downPrice;
	}

	public String getPictureBig() {
		return pictureBig;
	}

	public void setPictureBig(String pictureBig) {
		this.pictureBig = pictureBig;
	}

	public String getPictureSmall() {
		return pictureSmall;
	}

	public void setPictureSmall(String pictureSmall) {
		this.pictureSmall = pictureSmall;
	}

	/**
	 * Bitmap cache paired with pictureBig; setting the URL neither clears nor reloads it, so an
	 * earlier bitmap survives a URL change until replaced.
	 */
	public Bitmap getPictureBigBitmap() {
		return pictureBigBitmap;
	}

	public void setPictureBigBitmap(Bitmap pictureBigBitmap) {
		this.pictureBigBitmap = pictureBigBitmap;
	}

	public Bitmap getPictureSmallBitmap() {
		return pictureSmallBitmap;
	}

	public void setPictureSmallBitmap(Bitmap pictureSmallBitmap) {
		this.pictureSmallBitmap = pictureSmallBitmap;
	}

	/**
	 * Backed by the field annotated with the JSON key "new", which cannot be a Java field name
	 * because it is a keyword.
	 */
	public boolean isNewCar() {
		return newCar;
	}

	public void setNewCar(boolean newCar) {
		this.newCar = newCar;
	}

	public boolean isMarkDown() {
		return markDown;
	}

	public void setMarkDown(boolean markDown) {
		this.markDown = markDown;
	}

	/**
	 * The accessor name doubles the prefix because the field itself is called isfavorite; Gson
	 * still reads the JSON key isfavorite, not the method name.
	 */
	public boolean isIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(boolean isfavorite) {
		this.isfavorite = isfavorite;
	}

	public boolean isRecommand() {
		return recommand;
	}

	public void setRecommand(boolean recommand) {
		this.recommand = recommand;
	}

	public int getFavCount() {
		return favCount;
	}

	public void setFavCount(int favCount) {
		this.favCount = favCount;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public boolean isNotLike() {
		return notLike;
	}

	public void setNotLike(boolean notLike) {
		this.notLike = notLike;
	}

	public String getEmissionStandardName() {
		return emissionStandardName;
	}

	public void setEmissionStandardName(String emissionStandardName) {
		this.emissionStandardName = emissionStandardName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}

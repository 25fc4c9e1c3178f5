/*
 * Carries the fields of one car's detail view: location, dates, names, text for price, mileage,
 * age and transfer count, order status, and integer amounts for down payment and one-, two- and
 * three-year installments. Values are stored and returned unchanged, with no formatting or
 * validation, and nothing here derives one field from another. It implements Serializable with a
 * fixed version id so instances can go through Java serialization.
 */
package com.lanvitor.thumbelina.app.model;

import java.io.Serializable;

/**
 * 车辆详情车辆信息实体
 */
public class DetailCarInfoModel implements Serializable {

	/**
	 * A fixed stream version keeps serialized instances readable after compatible field changes;
	 * changing it makes older streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -7226253579059369689L;
	/** 是否新车 **/
	private String isNewCar;
	/** 所在省份 **/
	private String province;
	/** 所在城市 **/
	private String city;
	/** 上牌展示 **/
	private String firstLicensePlateDateSimpleShow;
	/** 展示车龄 **/
	private String ageYear;
	/** 年检到期日期 **/
	private String annualExpiresDate;
	/** 车源id **/
	private String id;
	/** 首次上牌日期 **/
	private String firstLicensePlateDate;
	/** 车款名称**/
	private String carAllName;
	/** 车款简称**/
	private String carShortName;
	/** 城市名称 **/
	private String cityName;
	/** 品牌标签 **/
	private String qualityAssurance;
	/** 上架日期**/
	private String upShelfDate;
	/** 车系加车型名称**/
	private String carOtherAllName;
	/** 车款价格**/
	private String newPriceToString;
	/** 级别 **/
	private String levelName;
	/** 售价**/
	private String salePriceToString;
	/** 展示过户次数　**/
	private String lanvitorNumberShow;
	/** 预定状态**/
	private String status;
	/** 首付**/
	private int downPrice;
	/** 展示行驶里程 **/
	private String mileageKMShow;
	/**
	 * Set and read only through getFirstPriceDouble and setFirstPriceDouble; nothing in this class
	 * links it to downPrice or the installment amounts.
	 */
	private int firstPriceDouble;
	/** 三年分期金额**/
	private int threeYearInstallment;
	/** 两年分期金额**/
	private int twoYearInstallment;
	/** 一年分期金额**/
	private int oneYearInstallment;
	
	/**
	 * Kept as a String, not a boolean like CarModel's newCar, so callers compare text and a
	 * missing value is null rather than false.
	 */
	public String getIsNewCar() {
		return isNewCar;
	}

	public void setIsNewCar(String isNewCar) {
		this.isNewCar = isNewCar;
	}

	public String getFirstLicensePlateDateSimpleShow() {
		return firstLicensePlateDateSimpleShow;
	}

	public void setFirstLicensePlateDateSimpleShow(
			String firstLicensePlateDateSimpleShow) {
		this.firstLicensePlateDateSimpleShow = firstLicensePlateDateSimpleShow;
	}

	public String getQualityAssurance() {
		return qualityAssurance;
	}

	public void setQualityAssurance(String qualityAssurance) {
		this.qualityAssurance = qualityAssurance;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	/**车系名称**/
	private String modelName;

	/**
	 * The modelName field is declared after the first accessors rather than with the other fields,
	 * but it behaves and serializes like any other field.
	 */
	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getCarOtherAllName() {
		return carOtherAllName;
	}

	public void setCarOtherAllName(String carOtherAllName) {
		this.carOtherAllName = carOtherAllName;
	}

	public String getNewPriceToString() {
		return newPriceToString;
	}

	public void setNewPriceToString(String newPriceToString) {
		this.newPriceToString = newPriceToString;
	}

	public String getAgeYear() {
		return ageYear;
	}

	public void setAgeYear(String ageYear) {
		this.ageYear = ageYear;
	}

	public String getSalePriceToString() {
		return salePriceToString;
	}

	public void setSalePriceToString(String salePriceToString) {
		this.salePriceToString = salePriceToString;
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

	public String getFirstLicensePlateDate() {
		return firstLicensePlateDate;
	}

	public void setFirstLicensePlateDate(String firstLicensePlateDate) {
		this.firstLicensePlateDate = firstLicensePlateDate;
	}

	public String getUpShelfDate() {
		return upShelfDate;
	}

	public void setUpShelfDate(String upShelfDate) {
		this.upShelfDate = upShelfDate;
	}

	public String getMileageKMShow() {
		return mileageKMShow;
	}

	public void setMileageKMShow(String mileageKMShow) {
		this.mileageKMShow = mileageKMShow;
	}

	public String getLanvitorNumberShow() {
		return lanvitorNumberShow;
	}

	public void setLanvitorNumberShow(String lanvitorNumberShow) {
		this.lanvitorNumberShow = lanvitorNumberShow;
	}

	public String getAnnualExpiresDate() {
		return annualExpiresDate;
	}

	public void setAnnualExpiresDate(String annualExpiresDate) {
		this.annualExpiresDate = annualExpiresDate;
	}

	/**
	 * Installment amounts are whole ints, so any fractional part has to be dropped or rounded by
	 * the caller before setting; a plan that was never set reads 0.
	 */
	public int getThreeYearInstallment() {
		return threeYearInstallment;
	}

	public void setThreeYearInstallment(int threeYearInstallment) {
		this.threeYearInstallment = threeYearInstallment;
	}

	public int getTwoYearInstallment() {
		return twoYearInstallment;
	}

	public void setTwoYearInstallment(int twoYearInstallment) {
		this.twoYearInstallment = twoYearInstallment;
	}

	public int getOneYearInstallment() {
		return oneYearInstallment;
	}

	public void setOneYearInstallment(int oneYearInstallment) {
		this.oneYearInstallment = oneYearInstallment;
	}

	public int getFirstPriceDouble() {
		return firstPriceDouble;
	}

	public void setFirstPriceDouble(int firstPriceDouble) {
		this.firstPriceDouble = firstPriceDouble;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * province and city are separate from cityName; the three are set independently, and nothing
	 * here keeps them in step.
	 */
	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	/**
	 * downPrice is an int while the sale and new prices are text, so it is the only price here
	 * usable in arithmetic without parsing.
	 */
	public int getDownPrice() {
		return downPrice;
	}

	public void setDownPrice(int downPrice) {
		this.downPrice = downPrice;
	}
}

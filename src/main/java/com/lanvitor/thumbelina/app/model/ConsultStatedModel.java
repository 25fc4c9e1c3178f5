/*
 * Collects the search filters a user has picked: selected series and brand nodes, body codes, a
 * price range and a year range. Lists start empty and prices default to 80000–150000, while the
 * years stay null until set. The id and display getters derive views from this state without
 * changing it.
 */
package com.lanvitor.thumbelina.app.model;

import com.lanvitor.thumbelina.app.utils.TLCommenConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询条件统计选择实体
 */
public class ConsultStatedModel {

	private List<BrandNodeModel> series;
	private List<BrandNodeModel> brand;
	private List<String> body;
	private Integer minPrice;
	private Integer maxPrice;
	private String   yearMin;
	private String   yearMax;

	public ConsultStatedModel() {
		series = new ArrayList<BrandNodeModel>();
		brand = new ArrayList<BrandNodeModel>();
		body = new ArrayList<String>();
		minPrice =  80000;
		maxPrice = 150000;
	}

	public List<BrandNodeModel> getSeries() {
		return series;
	}

	public List<String> getBody() {
		return body;
	}

	public void setBody(List<String> body) {
		this.body = body;
	}

	public void setSeries(List<BrandNodeModel> series) {
		this.series = series;
	}

	/**
	 * Builds a new list of codes on each call in selection order; duplicate nodes give duplicate
	 * codes, and a null list passed to setSeries throws here.
	 */
	public List<String> getSeriesIds() {
		List<String> seriesIds = new ArrayList<String>();
		for (BrandNodeModel node: series) {
			seriesIds.add(node.getCode());
		}
		return seriesIds;
	}

	public List<BrandNodeModel> getBrand() {
		return brand;
	}

	public void setBrand(List<BrandNodeModel> brand) {
		this.brand = brand;
	}

	public List<String> getBrandIds() {
		List<String> brandIds = new ArrayList<String>();
		for (BrandNodeModel node: brand) {
			brandIds.add(node.getCode());
		}
		return brandIds;
	}

	/**
	 * Shows prices in units of 10000 with integer division, so 150000 gives "15" and 155000 also
	 * gives "15"; the max-price constant prints "100+" instead.
	 */
	public String getMaxPriceDisplay() {
		if (maxPrice == TLCommenConstant.BUY_INFO_MAX_PRICE) {
			return "100+";
		}else {
			return "" + maxPrice / 10000;
		}
	}

	public String getMinPriceDisplay() {
		return "" + minPrice / 10000;
	}

	public String getYearMin() {
		return yearMin;
	}

	public void setYearMin(String yearMin) {
		this.yearMin = yearMin;
	}

	public String getYearMax() {
		return yearMax;
	}

	public void setYearMax(String yearMax) {
		this.yearMax = yearMax;
	}

	public Integer getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(int maxPrice) {
		this.maxPrice = maxPrice;
	}

	public Integer getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}

}

/*
 * Groups a list of BrandNodeModel entries under one letter string. It is a plain holder with
 * getters and setters and performs no checks.
 */
package com.lanvitor.thumbelina.app.model;

import java.util.List;

public class BrandLetterModel {
	private String letter;
	private List<BrandNodeModel> listBrandDtos;

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public List<BrandNodeModel> getListBrandDtos() {
		return listBrandDtos;
	}

	public void setListBrandDtos(List<BrandNodeModel> listBrandDtos) {
		this.listBrandDtos = listBrandDtos;
	}
}

/*
 * Holds one province's code, names, level and cities. level separates a server province (PROVINCE)
 * from the rows the screen builds itself (COUNTRY, POSITION), and the setters exist so those rows
 * can be made by hand.
 */
package com.lanvitor.thumbelina.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份实体, one of PositionModel.cityDto. The province list also holds rows the screen builds:
 * the whole country (COUNTRY) and a header per region (POSITION).
 */
public class ProvinceModel {

    /** level of a server province; CarFragment compares the literal "province" too **/
    public static final String PROVINCE = "province";
    public static final String COUNTRY = "country";
    public static final String POSITION = "position";

    /** view types of the province list: PopMenu's adapter switches on 0 and 1 **/
    public static final int TYPE_PROVICE = 0;
    public static final int TYPE_POSITION = 1;

    private String code;
    private String enName;
    private String level;
    /**
     * Starts empty rather than null, so the hand-built country and region rows can be iterated
     * safely even with no cities.
     */
    private List<CityModel> citys = new ArrayList<CityModel>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public List<CityModel> getCitys() {
        return citys;
    }
}

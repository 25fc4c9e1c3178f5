/*
 * Holds one city's code, names and level as settable strings, so a screen can build its own rows,
 * such as the whole-province one, as well as parse the server's.
 */
package com.lanvitor.thumbelina.app.model;

/**
 * 城市实体, one of ProvinceModel.citys. The server's cities carry level "city"; the
 * whole-province row that the city list starts with carries ALL_CITY.
 */
public class CityModel {

    /** 全省: the synthetic row that stands for its whole province **/
    public static final String ALL_CITY = "allCity";

    private String code;
    private String name;
    private String enName;
    /**
     * Either "city" or ALL_CITY; compare it with equals, since it is a String.
     */
    private String level;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}

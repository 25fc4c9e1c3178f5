/*
 * Groups provinces under a named region. cityDto starts as an empty list, so a region with no
 * provinces iterates as empty rather than null.
 */
package com.lanvitor.thumbelina.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域实体: a region's name and its provinces (data.position of getAllCity.json).
 */
public class PositionModel {

    private String name;
    private List<ProvinceModel> cityDto = new ArrayList<ProvinceModel>();

    public String getName() {
        return name;
    }

    public List<ProvinceModel> getCityDto() {
        return cityDto;
    }
}

/*
 * Holds one of the user's sell listings, its id and series name, read-only after parsing.
 */
package com.lanvitor.thumbelina.app.model;

/**
 * 我的卖车实体 (data.requires.items of listMySellCars.json); id is sent to delSellCar.json.
 */
public class SellCarModel {

    private String id;
    private String seriesName;

    public String getId() {
        return id;
    }

    public String getSeriesName() {
        return seriesName;
    }
}

/*
 * Holds the reduced price and its end time as read-only strings, both already formatted by the
 * server; it is Serializable so it can travel inside CarDetailModel.
 */
package com.lanvitor.thumbelina.app.model;

import java.io.Serializable;

/**
 * 降价信息实体, CarDetailModel.flashInfo: read only when the car's isFlash is not "0".
 */
public class FlashInfoModel implements Serializable {

    private static final long serialVersionUID = -3871306632717489365L;
    /** 降价后的价格 **/
    private String carMasterOutPrice;
    /** 降价截止时间 "yyyy-MM-dd HH:mm:ss" **/
    private String endDate;

    public String getCarMasterOutPrice() {
        return carMasterOutPrice;
    }

    public String getEndDate() {
        return endDate;
    }
}

/*
 * Carries three read-only display strings for the car detail page. It has no setters, so values
 * arrive only by deserialization, and it is Serializable because it sits inside CarDetailModel.
 */
package com.lanvitor.thumbelina.app.model;

import java.io.Serializable;

/**
 * 车辆详情参数实体, CarDetailModel.paramter: display names of gearbox, emission standard and
 * engine volume.
 */
public class DetailCarParamterModel implements Serializable {

    private static final long serialVersionUID = 5302517394629925120L;
    /** 变速箱 **/
    private String gearboxTypeName;
    /** 排放标准 **/
    private String emissionStandardName;
    /** 排量 **/
    private String engineVolumeName;

    public String getGearboxTypeName() {
        return gearboxTypeName;
    }

    public String getEmissionStandardName() {
        return emissionStandardName;
    }

    public String getEngineVolumeName() {
        return engineVolumeName;
    }
}

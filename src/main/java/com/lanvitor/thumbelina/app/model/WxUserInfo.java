/*
 * Holds six string fields of a user profile, each with a getter and setter, so it can be filled by
 * parsing a reply or field by field before LanvitorUtil.saveWxUserInfo stores it.
 */
package com.lanvitor.thumbelina.app.model;

/**
 * 微信用户信息, kept in the "mypre" preferences by LanvitorUtil.saveWxUserInfo.
 */
public class WxUserInfo {

    private String crmId;
    private String headImg;
    /**
     * Keep the field name exactly as written, since anything that maps fields by name depends on
     * it.
     */
    private String mapOldCrmID;
    private String name;
    private String phone;
    private String sex;

    public String getCrmId() {
        return crmId;
    }

    public void setCrmId(String crmId) {
        this.crmId = crmId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getMapOldCrmID() {
        return mapOldCrmID;
    }

    public void setMapOldCrmID(String mapOldCrmID) {
        this.mapOldCrmID = mapOldCrmID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}

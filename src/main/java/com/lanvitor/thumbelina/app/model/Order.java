/*
 * Represents one purchase order, built field by field from a JSON object by create, which reads
 * each key with opt lookups so missing keys become empty strings or 0 instead of exceptions.
 * Monetary amounts go through toBigDecimal, so whole and fractional JSON numbers both become exact
 * BigDecimal values and anything non-numeric becomes null. A null JSON object yields an Order with
 * every field at its Java default.
 */
package com.lanvitor.thumbelina.app.model;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 订单实体
 */
public class Order {

    private String carId;//车源id
    private int orderSn;// 订单编号
    private int orderStatus;// 订单状态
    private String getCarTime;// 提车时间
    private BigDecimal needPayAmount;// 需要支付金额
    private BigDecimal realPayAmount;// 实际支付金额
    private String securedTransBeginTime;// 保障服务生效时间
    private String carStoreName;// 店铺名称
    private String carStore;// 店铺
    private String carName;// 车辆名称
    private String carPicture;// 车辆图片地址

    public String getCarStoreName() {
        return carStoreName;
    }

    public void setCarStoreName(String carStoreName) {
        this.carStoreName = carStoreName;
    }

    public String getSecuredTransBeginTime() {
        return securedTransBeginTime;
    }

    public void setSecuredTransBeginTime(String securedTransBeginTime) {
        this.securedTransBeginTime = securedTransBeginTime;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public int getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(int orderSn) {
        this.orderSn = orderSn;
    }

    public String getGetCarTime() {
        return getCarTime;
    }

    public void setGetCarTime(String getCarTime) {
        this.getCarTime = getCarTime;
    }

    public BigDecimal getNeedPayAmount() {
        return needPayAmount;
    }

    public void setNeedPayAmount(BigDecimal needPayAmount) {
        this.needPayAmount = needPayAmount;
    }

    public BigDecimal getRealPayAmount() {
        return realPayAmount;
    }

    public void setRealPayAmount(BigDecimal realPayAmount) {
        this.realPayAmount = realPayAmount;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getCarPicture() {
        return carPicture;
    }

    public void setCarPicture(String carPicture) {
        this.carPicture = carPicture;
    }

    public String getCarStore() {
        return carStore;
    }

    public void setCarStore(String carStore) {
        this.carStore = carStore;
    }

    /**
     * 由JSON生成订单，json为null时返回空订单
     */
    public static Order create(JSONObject json) {
        Order order = new Order();
        if (json != null) {
            order.setCarStoreName(json.optString("carStoreName"));
            order.setSecuredTransBeginTime(json.optString("securedTransBeginTime"));
            order.setCarId(json.optString("carId"));
            order.setCarName(json.optString("carName"));
            // optInt gives 0 when the key is absent or its value is not numeric, the same as a
            // real order number of 0.
            order.setOrderSn(json.optInt("orderSn"));
            order.setGetCarTime(json.optString("getCarTime"));
            order.setNeedPayAmount(toBigDecimal(json.opt("needPayAmount")));
            order.setRealPayAmount(toBigDecimal(json.opt("realPayAmount")));
            order.setOrderStatus(json.optInt("orderStatus"));
            order.setCarPicture(json.optString("carPicture"));
            order.setCarStore(json.optString("carStore"));
        }
        return order;
    }

    // JSON中的数字被解析为Integer/Long/Double，需转换为BigDecimal
    private static BigDecimal toBigDecimal(Object value) {
        // A BigDecimal from the parser is returned as is, with no conversion.
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            // Going through toString keeps the decimal text, so a parsed Double 1999.99 becomes
            // exactly 1999.99, whereas new BigDecimal(double) would carry the binary expansion.
            return new BigDecimal(value.toString());
        }
        // A missing key, JSON null and a numeric string all end here, so callers of
        // getNeedPayAmount and getRealPayAmount must handle null.
        return null;
    }
}

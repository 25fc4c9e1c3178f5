/*
 * Holds a service store's address and phone as read-only strings, filled only by parsing.
 */
package com.lanvitor.thumbelina.app.model;

/**
 * 服务门店实体: the store's address and phone.
 */
public class StoreAddr {

    /** 门店地址 **/
    private String store;
    private String tel;

    public String getStore() {
        return store;
    }

    public String getTel() {
        return tel;
    }
}

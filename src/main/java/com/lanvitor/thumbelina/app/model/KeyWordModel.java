/*
 * Holds one past search, its keyword and price, both read-only and filled only by parsing the
 * reply.
 */
package com.lanvitor.thumbelina.app.model;

/**
 * 搜索记录实体 (data.logs of listSearchLogs.json). price is shown as text, so it is a String.
 */
public class KeyWordModel {

    private String keyword;
    private String price;

    public String getKeyword() {
        return keyword;
    }

    public String getPrice() {
        return price;
    }
}

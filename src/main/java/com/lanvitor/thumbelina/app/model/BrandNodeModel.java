/*
 * Holds one node of a brand tree that nests through brandDtos, whose children are themselves
 * BrandNodeModel, so brands, their groups and their series form one recursive structure. brandDtos
 * starts as an empty list rather than null. Identity goes by code: equals and hashCode both use
 * code when it is set and the object itself otherwise, so nodes can serve as keys in hash sets and
 * maps.
 */
package com.lanvitor.thumbelina.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌树节点: a letter row, the "all" row, a brand, a sub-brand group or a series. The server
 * sends type with each node (brands NODE_TYPE_BRAND, series NODE_TYPE_SERISES); the ALL and
 * LETTER rows are built by the screens, which read no type from the sub-brand groups.
 */
public class BrandNodeModel {

    public static final int NODE_TYPE_ALL = 0;
    public static final int NODE_TYPE_LETTER = 1;
    public static final int NODE_TYPE_BRAND = 2;
    public static final int NODE_TYPE_SERISES = 3;

    private int type;
    private String name;
    /** 服务端id, sent as the brand or series of a query **/
    private String code;
    private String imageUrl;
    /** 子节点: a brand's sub-brand groups, a group's series **/
    private List<BrandNodeModel> brandDtos = new ArrayList<BrandNodeModel>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<BrandNodeModel> getBrandDtos() {
        return brandDtos;
    }

    /**
     * Nodes with a code are the same node when their codes match, so a selection parsed from the
     * server (ConsultStatedModel) matches the node clicked in the tree. Nodes without a code (the
     * ALL and LETTER rows) are equal only to themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A node without a code reaches this line unless it is the same object, so two separately
        // built ALL rows are never equal.
        if (!(o instanceof BrandNodeModel) || code == null) {
            return false;
        }
        return code.equals(((BrandNodeModel) o).code);
    }

    @Override
    public int hashCode() {
        // Keeps the hash consistent with equals: codeless nodes hash by identity and coded nodes
        // by code, so equal nodes always share a hash.
        return code == null ? System.identityHashCode(this) : code.hashCode();
    }
}

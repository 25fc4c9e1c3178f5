/*
 * Carries a seller's contact details and two flags, all read-only. It is Serializable because it
 * travels inside CarDetailModel; ChatActivity uses its name for the chat title when no
 * recentFriend is passed.
 */
package com.lanvitor.thumbelina.app.model;

import java.io.Serializable;

/**
 * 卖家信息实体, CarDetailModel.sellerDto. cheNiu marks a 车牛 dealer, canSendMsg a seller who
 * can be reached by chat under chatId.
 */
public class SellerDto implements Serializable {

    private static final long serialVersionUID = 2630183519904419547L;
    /** 卖家姓名 **/
    private String name;
    /** 车商店名 **/
    private String shopName;
    /** 车商地址 **/
    private String addr;
    private String headImg;
    private String tel;
    /** 环信用户id **/
    private String chatId;
    /**
     * Primitive flags start as false, so a seller counts as unreachable and not a dealer until the
     * reply sets them.
     */
    private boolean canSendMsg;
    private boolean cheNiu;

    public String getName() {
        return name;
    }

    public String getShopName() {
        return shopName;
    }

    public String getAddr() {
        return addr;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getTel() {
        return tel;
    }

    public String getChatId() {
        return chatId;
    }

    public boolean isCanSendMsg() {
        return canSendMsg;
    }

    public boolean isCheNiu() {
        return cheNiu;
    }
}

package com.lanvitor.thumbelina.app.utils.chat.domain;

/**
 * 聊天联系人: an entry of the contact list that MyHXSDKHelper keeps by user name.
 */
public class User {
}

package com.lanvitor.thumbelina.app.model;

/**
 * 登录用户 (data.userVO of isLogin.json); the screens read none of its fields.
 */
public class UserVO {
}

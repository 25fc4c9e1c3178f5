package com.lanvitor.thumbelina.app.model;

/**
 * 登录用户 (data.userVO of isLogin.json).
 */
public class UserVO {
}

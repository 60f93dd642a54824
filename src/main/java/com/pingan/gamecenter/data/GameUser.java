/*
 * Holds a user id and a user name in private fields, with no constructor or accessors.
 */
package com.pingan.gamecenter.data;

/**
 * 页面传来的用户信息
 */
public class GameUser {
    private String userId;
    private String userName;
}

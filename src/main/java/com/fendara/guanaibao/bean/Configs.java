/*
 * Serializable holder for one configuration record; its Strings start null and its ints start at
 * zero.
 */
package com.fendara.guanaibao.bean;

import java.io.Serializable;

/**
 * 配置bean
 */

public class Configs implements Serializable {
    public int id;

    /** 用户名 */
    public String user;

    public int statu;

    public int tipType;

    /** 对宝贝的备注*/
    public String remarks;
}

package com.valtetro.ydblecore.bean;

/**
 * @Title: PwdInfo
 * @Description: 记录密码信息
 *
 */
public class PwdInfo {

}

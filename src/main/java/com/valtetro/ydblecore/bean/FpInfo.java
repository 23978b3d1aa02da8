package com.valtetro.ydblecore.bean;

/**
 * @Title: FpInfo
 * @Description: 记录指纹信息
 *
 */
public class FpInfo {

}

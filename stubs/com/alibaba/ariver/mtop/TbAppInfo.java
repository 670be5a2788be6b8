/*
 * Stand-in for Ariver's Taobao app info (Ariver mtop module, not served): the Taobao app a
 * mini-app maps to, read from the "mp_ap_tb_mappings" config.
 */
package com.alibaba.ariver.mtop;

public class TbAppInfo {
    public String appId;
    public String appKey;
}

/*
 * Stand-in for Ariver's mtop response (Ariver mtop module, not served).
 */
package com.alibaba.ariver.app.api.mtop;

public class SendMtopResponse {
    public boolean success;
    public String errorCode;
    public String errorMsg;
    public byte[] data;
}

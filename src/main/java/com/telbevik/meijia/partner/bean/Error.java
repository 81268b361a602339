/*
 * Holds one message string; setMsg returns this so setters can chain.
 */
package com.telbevik.meijia.partner.bean;

public class Error {
    private String msg;//提示信息

    public String getMsg() {
        return msg;
    }

    public Error setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}

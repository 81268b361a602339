/*
 * Wraps one parsed response: the PayOrder in data, a ret code, an Error carrying a message, and a
 * total count.
 */
package com.telbevik.meijia.partner.bean;

public class PayOrderResult {
    private PayOrder data;//支付订单
    private int ret;
    private Error error;//错误提示信息
    private int total;


    public PayOrder getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public int getRet() {
        return ret;
    }

    public int getTotal() {
        return total;
    }

    public void setData(PayOrder data) {
        this.data = data;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        // Labels itself BaseResult and leaves out total.
        return "BaseResult{" +
                "data=" + data +
                ", ret=" + ret +
                ", error=" + error +
                '}';
    }
}

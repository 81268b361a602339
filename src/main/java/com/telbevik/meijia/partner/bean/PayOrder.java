/*
 * Carries one payment order as parsed by Gson, with plain getters and setters that do no checks.
 * Every payment field is a String, including timestamp, so values pass through exactly as
 * received.
 */
package com.telbevik.meijia.partner.bean;

import com.google.gson.annotations.SerializedName;

public class PayOrder {
    /**
     * Gson matches JSON keys to these field names exactly unless SerializedName says otherwise, so
     * renaming a field changes the key it reads.
     */
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * The JSON key is package, a Java keyword, so the field is renamed and mapped back with
     * SerializedName; packagevalue is a separate key with its own field.
     */
    @SerializedName("package")
    private String packageName;
    private String packagevalue;
    private String sign;

    private String pay_order_no; // 订单号
    private String pay_channel_id;
    private String params;

    public String getAppid() {
        return appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackagevalue() {
        return packagevalue;
    }

    public String getParams() {
        return params;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPay_channel_id() {
        return pay_channel_id;
    }

    public String getPay_order_no() {
        return pay_order_no;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Setters return void, unlike Error.setMsg, so they cannot be chained.
     */
    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackagevalue(String packagevalue) {
        this.packagevalue = packagevalue;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public void setPay_channel_id(String pay_channel_id) {
        this.pay_channel_id = pay_channel_id;
    }

    public void setPay_order_no(String pay_order_no) {
        this.pay_order_no = pay_order_no;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Lists every field except packageName, so the value under the package key does not appear in
     * this output.
     */
    @Override
    public String toString() {
        return "PayOrder{" +
                "appid='" + appid + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", prepayid='" + prepayid + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", packagevalue='" + packagevalue + '\'' +
                ", sign='" + sign + '\'' +
                ", pay_order_no='" + pay_order_no + '\'' +
                ", pay_channel_id='" + pay_channel_id + '\'' +
                ", params='" + params + '\'' +
                '}';
    }
}

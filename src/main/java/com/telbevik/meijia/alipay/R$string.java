/*
 * Holds the generated resource id for the app name string.
 */
package com.telbevik.meijia.alipay;

public final class R$string {

    private R$string() {
    }

    public static final int app_name = 2131689501;

}

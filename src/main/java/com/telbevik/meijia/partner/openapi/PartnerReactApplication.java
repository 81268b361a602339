/*
 * Application contract that adds the constants map the partner delegate merges in.
 */
package com.telbevik.meijia.partner.openapi;

import com.facebook.react.ReactApplication;

import java.util.Map;

public interface PartnerReactApplication extends ReactApplication {

    Map<String, Object> getConstants();
}

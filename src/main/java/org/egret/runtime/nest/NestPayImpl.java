/*
 * Default pay entry point that only logs an error; the launcher project supplies real payment and
 * answers through afterPay.
 */
package org.egret.runtime.nest;

import org.egret.egretframeworknative.EgretContext;

/**
 * 支付接口 计费
 */
public class NestPayImpl {

    private final static String TAG = "NestPayImpl";

    public void pay(Object proxy) {
        //return in afterPay()
        EgretContext.error(TAG, "Implement pay method in launcher project");
    }
}

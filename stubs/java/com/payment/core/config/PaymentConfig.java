/*
 * Stand-in for the payment core's session settings (com.payment.core.config), which no registry
 * serves: only the members the billing library calls.
 */
package com.payment.core.config;

public class PaymentConfig {
    private String host;
    private String appId;

    public void setHost(String host) {
        this.host = host;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}

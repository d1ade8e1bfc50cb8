package com.evrotia.common.config;

/**
 * Identifies this product and its distribution channel to the ad server.
 */
public final class ProductConfig {
    public static String productId = "news";
    public static String channelId = "official";
}

/*
 * Static constants: an app key and secret string pair, and five request-origin codes numbered 1 to
 * 5.
 */
package com.daltania.DoKongZhan;

public class TestConstants {
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String APPKEY = "YOUR_APP_KEY";
    public static final int FROM_PAY = 0x01;
    public static final int FROM_PROFILE = 0x02;
    public static final int FROM_LOTTERY = 0x03;
    public static final int FROM_MULTIVOICE = 0x04;
    public static final int FROM_REPORT_SCORE = 0x05;

}

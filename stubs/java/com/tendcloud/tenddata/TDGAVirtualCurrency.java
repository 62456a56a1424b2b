// Stand-in for TalkingData's purchase events (see TalkingDataGA).
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {

    public static void onChargeRequest(String orderId, String iapId, double currencyAmount,
                                       String currencyType, int virtualCurrencyAmount, String paymentType) {
        TalkingDataGA.log("onChargeRequest", orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType);
    }

    /**
     * Only logged here; nothing ties this to the earlier onChargeRequest, which the real SDK
     * matches by orderId.
     */
    public static void onChargeSuccess(String orderId) {
        TalkingDataGA.log("onChargeSuccess", orderId);
    }
}

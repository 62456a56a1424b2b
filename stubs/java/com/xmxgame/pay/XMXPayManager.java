// Stand-in for the TV pay service (billing, not rebuilt): it logs each order, tag "XMXPay", gives it
// an order id and answers unpaid: order information returned (1), then order closed (7), never paid (6).
package com.xmxgame.pay;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class XMXPayManager {
    private static XMXPayManager instance;

    public interface PayCallback {
        void OnStatusCallback(int event, PayInfo payinfo);
    }

    protected XMXPayManager() {
    }

    public static synchronized XMXPayManager getInstance(Context context) {
        if (instance == null) {
            instance = new XMXPayManager();
        }
        return instance;
    }

    public void pay(PayInfo payInfo, PayCallback callback) {
        payInfo.callbackOrderID = UUID.randomUUID().toString();
        Log.i("XMXPay", "pay " + payInfo.callbackOrderID + " " + payInfo.name + " " + payInfo.customData + " "
                + payInfo.quantity + " " + payInfo.pay_Way + " " + payInfo.price + " " + payInfo.notifyUrl);
        callback.OnStatusCallback(1, payInfo);
        callback.OnStatusCallback(7, payInfo);
    }
}

// Stand-in for the TV pay service's order (billing, not rebuilt): what the game sets, and the
// order id that the service gives it.
package com.xmxgame.pay;

import org.json.JSONObject;

public class PayInfo {
    JSONObject customData;
    String notifyUrl;
    String name;
    int quantity;
    int pay_Way;
    int price;
    String callbackOrderID;

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPay_Way(int pay_Way) {
        this.pay_Way = pay_Way;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCallbackOrderID() {
        return callbackOrderID;
    }
}

// Stand-in for TalkingData's game analytics (no registry serves it, its server can't be had):
// each call is recorded in logcat, tag "TalkingData", as the method's name then its arguments.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class TalkingDataGA {

    static void log(Object... call) {
        Log.i("TalkingData", TextUtils.join(" ", call));
    }

    public static void init(Context context, String appId, String channelId) {
        log("init", appId, channelId);
    }

    // an id that stays the same for this install
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("TalkingData", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).apply();
        }
        log("getDeviceId", id);
        return id;
    }

    public static void onResume(Activity activity) {
        log("onResume");
    }

    public static void onPause(Activity activity) {
        log("onPause");
    }
}

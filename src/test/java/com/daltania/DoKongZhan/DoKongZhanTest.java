/*
 * Robolectric tests that start DoKongZhan and check, through logcat, what it sends to the engine
 * (tag "igame"), to analytics ("TalkingData"), to the pay service ("XMXPay") and to its own pay
 * log ("GameControllerInput"). Input devices are faked with fixed ids and source flags, and key
 * events carry those ids, so each assertion traces one device to the player the activity gave it.
 * Key messages read as device type, player, key code, then action. Most tests call start() first;
 * the mission test calls the static entry point with no activity.
 */
package com.daltania.DoKongZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.xmxgame.pay.PayInfo;
import com.xmxgame.pay.XMXPayManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoKongZhanTest {
    /**
     * These ids are used both as the fake InputDevice's mId and as the device id of the KeyEvents
     * sent from it. Any other id, such as 9, is a device that was never plugged.
     */
    private static final int GAMEPAD_A = 2, GAMEPAD_B = 3, GAMEPAD_C = 4, REMOTE = 1;

    private final Context context = RuntimeEnvironment.getApplication();
    private final InputManager inputManager = context.getSystemService(InputManager.class);

    /**
     * makeInputDeviceNamed offers no way to set an id or sources, so both private fields are set
     * by reflection. Adding the device to the shadow InputManager makes it listed and findable by
     * id. Plugging alone does not reach a running activity, so tests then call onInputDeviceAdded
     * themselves.
     */
    private InputDevice plug(int id, int sources) {
        InputDevice device = ShadowInputDevice.makeInputDeviceNamed("device " + id);
        ReflectionHelpers.setField(device, "mId", id);
        ReflectionHelpers.setField(device, "mSources", sources);
        shadowOf(inputManager).addInputDevice(device);
        return device;
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Returns null when nothing has been logged under the tag.
     */
    private static String last(String tag) {
        List<String> messages = logs(tag);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    // what the engine is told of a key pressed on that device
    private static String press(DoKongZhan game, int deviceId, int code) {
        // The KeyEvent arguments are downTime, eventTime, action, code, repeat, meta state, device
        // id and scan code. Reading the last "igame" line right after assumes the engine call is
        // logged synchronously. If nothing new is logged, an older line or null comes back.
        game.onKeyDown(code, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, deviceId, 0));
        return last("igame");
    }

    private static DoKongZhan start() {
        // setup() runs create, start and resume and makes the activity visible, so its listeners
        // and analytics session exist before the test acts.
        return Robolectric.buildActivity(DoKongZhan.class).setup().get();
    }

    @Test
    public void launcherStartsTheGameWithAnalyticsAndTheDevicesThere() throws Exception {
        // Both devices are plugged before launch, so they are already listed when the activity
        // starts.
        plug(REMOTE, InputDevice.SOURCE_KEYBOARD);
        plug(GAMEPAD_A, Global.HANDLE_CONTROL);
        // Starting the manifest's launcher entry proves that it is DoKongZhan and that the
        // application class is used.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        DoKongZhan game = (DoKongZhan) controller.get();

        assertTrue(game.getApplication() instanceof EgameApplication);
        assertEquals("DoKongZhan", DoKongZhan.gameName);
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // The analytics device id is whatever getDeviceId saved in these preferences during
        // launch.
        String deviceId = context.getSharedPreferences("TalkingData", Context.MODE_PRIVATE).getString("deviceId", null);
        // Order matters here: init, the device id, an account named from that id plus a fixed
        // suffix, its type, then the session resume.
        assertEquals(List.of("init YOUR_TALKINGDATA_APP_ID 沙发管家", "getDeviceId " + deviceId,
                "setAccount " + deviceId + "shafa", "setAccountType ANONYMOUS", "onResume"), logs("TalkingData"));
        // gamepads are taken first, so the remote is the second player
        assertEquals("setPlayerKeyState 1 1 96 0", press(game, GAMEPAD_A, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals("setPlayerKeyState 0 2 19 0", press(game, REMOTE, KeyEvent.KEYCODE_DPAD_UP));

        // This is the platform's list of registered input device listeners. It must hold exactly
        // one entry after launch and be empty after destroy.
        List<?> listeners = ReflectionHelpers.getField(
                ReflectionHelpers.callStaticMethod(Class.forName("android.hardware.input.InputManagerGlobal"), "getInstance"),
                "mInputDeviceListeners");
        assertEquals(1, listeners.size());
        // The thread is kept so the test can check that it ends after destroy.
        Thread listener = ReflectionHelpers.getField(game, "listenerThread");
        controller.pause().stop().destroy();
        assertEquals("onPause", last("TalkingData"));
        assertTrue(listeners.isEmpty());
        // Waits at most 3 s; the listener thread must have ended once the activity is destroyed.
        listener.join(3000);
        assertFalse(listener.isAlive());
    }

    @Test
    public void keysGoToTheEngineWithTheDeviceTypeAndPlayer() {
        plug(GAMEPAD_A, Global.HANDLE_CONTROL);
        DoKongZhan game = start();

        // Example: "1 1 96 0" is device type 1, player 1, KEYCODE_BUTTON_A (96) and ACTION_DOWN
        // (0). The key up below ends in ACTION_UP (1).
        assertEquals("setPlayerKeyState 1 1 96 0", press(game, GAMEPAD_A, KeyEvent.KEYCODE_BUTTON_A));
        game.onKeyUp(KeyEvent.KEYCODE_BUTTON_A,
                new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, GAMEPAD_A, 0));
        assertEquals("setPlayerKeyState 1 1 96 1", last("igame"));
        // a device with no controller
        assertEquals("setPlayerKeyState -1 0 96 0", press(game, 9, KeyEvent.KEYCODE_BUTTON_A));
    }

    @Test
    public void pluggedDevicesBecomePlayersAndUnpluggedOnesAreDropped() {
        DoKongZhan game = start();

        plug(GAMEPAD_A, Global.HANDLE_CONTROL);
        // Called directly, as the InputManager listener would call it.
        game.onInputDeviceAdded(GAMEPAD_A);
        // the listener thread may be going through the controllers while one is plugged
        Iterator<?> reassigning = ReflectionHelpers.<List<?>>getField(game, "controlList").iterator();
        plug(REMOTE, InputDevice.SOURCE_KEYBOARD);
        game.onInputDeviceAdded(REMOTE);
        // Calling next() here must not throw, even though a device was added after the iterator
        // was taken. A fail-fast list such as ArrayList would throw
        // ConcurrentModificationException.
        reassigning.next();
        assertEquals("setPlayerKeyState 0 2 19 0", press(game, REMOTE, KeyEvent.KEYCODE_DPAD_UP));
        // unplugging the remote leaves one gamepad: the next remote is still the second player
        game.onInputDeviceRemoved(REMOTE);
        // After unplugging, the device's keys carry type -1 and player 0, the same as a device
        // that was never plugged.
        assertEquals("setPlayerKeyState -1 0 19 0", press(game, REMOTE, KeyEvent.KEYCODE_DPAD_UP));
        plug(5, InputDevice.SOURCE_KEYBOARD);
        game.onInputDeviceAdded(5);
        // Remote 5 takes player 2, the slot the removed remote left.
        assertEquals("setPlayerKeyState 0 2 19 0", press(game, 5, KeyEvent.KEYCODE_DPAD_UP));

        plug(GAMEPAD_B, Global.HANDLE_CONTROL);
        game.onInputDeviceAdded(GAMEPAD_B);
        assertEquals("setPlayerKeyState 1 2 96 0", press(game, GAMEPAD_B, KeyEvent.KEYCODE_BUTTON_A));
        plug(GAMEPAD_C, Global.HANDLE_CONTROL);
        game.onInputDeviceAdded(GAMEPAD_C);
        // A third gamepad gets no player and reads -1 0.
        assertEquals("setPlayerKeyState -1 0 96 0", press(game, GAMEPAD_C, KeyEvent.KEYCODE_BUTTON_A));
        // with two gamepads a new remote is the first player
        plug(6, InputDevice.SOURCE_KEYBOARD);
        game.onInputDeviceAdded(6);
        assertEquals("setPlayerKeyState 0 1 19 0", press(game, 6, KeyEvent.KEYCODE_DPAD_UP));

        plug(-7, InputDevice.SOURCE_KEYBOARD);
        game.onInputDeviceAdded(-7);
        // A negative device id is not taken as a controller.
        assertEquals("setPlayerKeyState -1 0 19 0", press(game, -7, KeyEvent.KEYCODE_DPAD_UP));
        plug(8, InputDevice.SOURCE_TOUCHSCREEN);
        game.onInputDeviceAdded(8);
        // A touchscreen-only source is neither remote nor gamepad, so it gets no player.
        assertEquals("setPlayerKeyState -1 0 19 0", press(game, 8, KeyEvent.KEYCODE_DPAD_UP));

        game.onInputDeviceRemoved(GAMEPAD_A);
        // Removing a gamepad drops its keys to -1 0.
        assertEquals("setPlayerKeyState -1 0 96 0", press(game, GAMEPAD_A, KeyEvent.KEYCODE_BUTTON_A));
        // the first player's gamepad is gone: a new remote or gamepad takes the first player
        plug(10, InputDevice.SOURCE_KEYBOARD);
        game.onInputDeviceAdded(10);
        assertEquals("setPlayerKeyState 0 1 19 0", press(game, 10, KeyEvent.KEYCODE_DPAD_UP));
        plug(11, Global.HANDLE_CONTROL);
        game.onInputDeviceAdded(11);
        // Gamepad 11 also gets player 1, alongside remote 10.
        assertEquals("setPlayerKeyState 1 1 96 0", press(game, 11, KeyEvent.KEYCODE_BUTTON_A));
    }

    @Test
    public void remoteBecomesTheFirstPlayerOnceTheOnlyGamepadIsUnplugged() throws Exception {
        plug(GAMEPAD_A, Global.HANDLE_CONTROL);
        plug(REMOTE, InputDevice.SOURCE_KEYBOARD);
        DoKongZhan game = start();
        assertEquals("setPlayerKeyState 0 2 19 0", press(game, REMOTE, KeyEvent.KEYCODE_DPAD_UP));

        game.onInputDeviceRemoved(GAMEPAD_A);
        // The reassignment happens off the test thread. The test therefore polls every 100 ms for
        // up to 3 s, sending a fresh key each time, then asserts on the last line.
        long end = System.currentTimeMillis() + 3000;
        while (!"setPlayerKeyState 0 1 19 0".equals(press(game, REMOTE, KeyEvent.KEYCODE_DPAD_UP))
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals("setPlayerKeyState 0 1 19 0", last("igame"));
    }

    @Test
    public void engineMissionEventsReachAnalytics() {
        // These calls go to the static bridge with no activity. Five calls give only four
        // analytics lines, in exactly this order.
        DoKongZhan.TalkingdataEvent(1, 1);
        DoKongZhan.TalkingdataEvent(2, 2);
        DoKongZhan.TalkingdataEvent(3, 3);
        DoKongZhan.TalkingdataEvent(4, 4);
        DoKongZhan.TalkingdataEvent(5, 5);
        assertEquals(List.of("onBegin 死亡之翼", "onCompleted 深海幽魂", "onFailed 异灵守护 dead", "onFailed 绝命空间 quit"),
                logs("TalkingData"));
    }

    @Test
    public void purchaseGoesToAnalyticsAndThePayServiceWhichAnswersUnpaid() {
        start();
        // Clears the launch logs so only the purchase's lines remain.
        ShadowLog.clear();
        DoKongZhan.PayNative(2);

        // orderid is the static field that the purchase fills and that the analytics charge
        // request carries.
        String order = DoKongZhan.orderid;
        assertEquals(List.of("onChargeRequest " + order + " 超值大礼包 5.0 CNY 500 沙发管家"), logs("TalkingData"));
        String pay = last("XMXPay");
        // The order id made by the pay service is the second word of its log line.
        String callbackOrderId = pay.split(" ")[1];
        // Item 2 is sent with quantity 1, pay way 1 and price 5, and its customData is JSON
        // holding the item name.
        assertEquals("pay " + callbackOrderId + " 超值大礼包 {\"name\":\"超值大礼包\"} 1 1 5 http://www.shafa.com", pay);
        // The pay manager here answers 1 then 7, and both are logged. It never answers 6, so no
        // toast and no engine result follow.
        assertEquals(List.of("订单信息返回 " + callbackOrderId, " 订单状态 关闭 " + callbackOrderId), logs("GameControllerInput"));
        assertNull(ShadowToast.getLatestToast());
        assertTrue(logs("igame").isEmpty());
    }

    @Test
    public void paidAnswerGrantsTheItem() {
        start();
        // Replaces the singleton that getInstance returns with one that answers 6 at once. The
        // protected constructor is what allows this subclass.
        ReflectionHelpers.setStaticField(XMXPayManager.class, "instance", new XMXPayManager() {
            @Override
            public void pay(PayInfo payInfo, PayCallback callback) {
                callback.OnStatusCallback(6, payInfo);
            }
        });
        try {
            DoKongZhan.PayNative(5);
        } finally {
            // Reset in finally so later tests get a fresh default manager, even if PayNative
            // throws.
            ReflectionHelpers.setStaticField(XMXPayManager.class, "instance", null);
        }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Status 6 reaches the engine as result 0, and analytics then records success for the same
        // order.
        assertEquals(List.of("onNativePayResult 0"), logs("igame"));
        assertEquals("onChargeSuccess " + DoKongZhan.orderid, last("TalkingData"));
    }

    @Test
    public void payResultFromAnotherActivityReachesTheEngine() {
        DoKongZhan game = start();

        // Request code 1 with isPay true gives a toast and result 0; with isPay false it gives
        // result 1.
        game.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("isPay", true));
        assertEquals("付费成功", ShadowToast.getTextOfLatestToast());
        assertEquals("onNativePayResult 0", last("igame"));
        game.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("isPay", false));
        assertEquals("付费失败", ShadowToast.getTextOfLatestToast());
        assertEquals("onNativePayResult 1", last("igame"));
        // A cancelled result with null data shows nothing and sends nothing, so both counts stay
        // at 2.
        game.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(2, logs("igame").size());
    }
}

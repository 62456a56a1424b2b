/*
 * Hosts a Cocos2d-x game activity that passes controller input and payment results to native code.
 * Input devices found at startup, and those plugged in later, are sorted into handles and remotes.
 * Each one is wrapped in a Controller tagged with a player number and kept in controlList. Key
 * events look up their device there and pass the device type, player, key code and action to
 * native setPlayerKeyState. A background thread re-derives the players of remotes every second as
 * handles come and go. Payments load an item into static fields, start the pay SDK on the UI
 * thread and report the result to native code on the GL thread, while analytics calls track levels
 * and charges.
 */
package com.daltania.DoKongZhan;

import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.widget.Toast;

import com.milebex.thunder2015.R;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.xmxgame.pay.PayInfo;
import com.xmxgame.pay.XMXPayManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DoKongZhan extends Cocos2dxActivity implements Global, InputManager.InputDeviceListener {
    /**
     * Set in onCreate. The static pay and analytics methods reach the activity through it, so
     * onCreate must have run before they are called.
     */
    public static DoKongZhan m_sActivity = null;
    private static final String TAG = "GameControllerInput";
    public KeyEvent currentEvent;
    private int currentPlayer;
    /**
     * Count of handle controllers. In two-player mode it goes 0, 1, 2 and stops there. Remotes get
     * player one when it is 0 or 2, and the free player when it is 1.
     */
    private int handler_num;
    private InputManager mIm;
    /**
     * Copy-on-write because the listener thread iterates it while UI-thread callbacks add and
     * remove entries; each loop walks a snapshot taken when it starts.
     */
    private List<Controller> controlList = new CopyOnWriteArrayList<Controller>();
    private Thread listenerThread;
    public static String orderid;

    public static String gameName = "";
    /**
     * Set to two-player in onCreate and not changed elsewhere in this class, so the GAME_MODE_ONE
     * branches run only if that assignment changes.
     */
    private int game_mode;

    public  static TDGAAccount account;

    // current pay item
    public static String price = "1500";
    public static String payId = "11795137501";
    public static String desc = "能源石6颗";
    public static String serialStr = "";

    static {
        // Loads the native library when the class is initialised, before any native method below
        // can be invoked.
        System.loadLibrary("igame");
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        // A new device is tried as a handle and then as a remote. Both tests compare getSources()
        // for exact equality with different values, so a device matches at most one.
        checkHandlerControl(InputDevice.getDevice(deviceId));
        checkRemoteControl(InputDevice.getDevice(deviceId));
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {

    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        // Removes only the first controller for the device, then breaks, so the indices shifted by
        // remove(i) are never read. Removing a handle lowers handler_num so a later handle can
        // take its slot; remotes pick their players again on the next listener pass.
        for (int i = 0; i < controlList.size(); i++) {
            Controller controller = controlList.get(i);
            if (controller.getDevice().getId() == deviceId) {

                controlList.remove(i);
                if (controller.getDeviceType() == TYPE_HANDLE) {
                    handler_num--;
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_sActivity = this;
        gameName = getContext().getString(R.string.app_name);
        handler_num = 0;
        game_mode = GAME_MODE_TWO;
        mIm = (InputManager) getSystemService(INPUT_SERVICE);
        // Registered before enumerating, so devices plugged in from here on arrive through
        // onInputDeviceAdded.
        mIm.registerInputDeviceListener(this, null);
        int ids[] = mIm.getInputDeviceIds();
        for (int i = 0; i < ids.length; i++) {
            System.out.println(InputDevice.getDevice(ids[i]).toString());
            // All handles are registered in this first pass so handler_num is final before the
            // second pass assigns remotes. For example, if a remote were seen first it would take
            // player one, and a handle added after it would also get player one.
            checkHandlerControl(InputDevice.getDevice(ids[i]));
        }
        for (int i = 0; i < ids.length; i++) {
            checkRemoteControl(InputDevice.getDevice(ids[i]));
        }

        TalkingDataGA.init(m_sActivity, "YOUR_TALKINGDATA_APP_ID", "沙发管家");
        // The analytics account is anonymous and named by the analytics device id plus a fixed
        // suffix.
        String name = TalkingDataGA.getDeviceId(m_sActivity) + "shafa";
        account = TDGAAccount.setAccount(name);
        account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);

        // Started last, after controlList is filled; onDestroy interrupts it to end its loop.
        listenerThread = new Thread(ListenerDeviceRunnable);
        listenerThread.start();

    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        final Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(
                this);
        // Requests 5-6-5 RGB with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unknown devices resolve to type -1 and PLAYER_NULL but are still forwarded. Press and
        // release share one native call, and the action value tells them apart.
        int type_id = checkDeviceType(event.getDeviceId());
        int play_id = checkDistribute(event.getDeviceId());
        int code = event.getKeyCode();
        int state = event.getAction();
        setPlayerKeyState(type_id, play_id, code, state);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int type_id = checkDeviceType(event.getDeviceId());
        int play_id = checkDistribute(event.getDeviceId());
        int code = event.getKeyCode();
        int state = event.getAction();
        setPlayerKeyState(type_id, play_id, code, state);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        TalkingDataGA.onResume(m_sActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();

        TalkingDataGA.onPause(m_sActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mIm.unregisterInputDeviceListener(this);
        // Interrupting wakes the listener thread from its sleep, or makes its next sleep throw, so
        // its run loop returns.
        listenerThread.interrupt();
    }

    /**
     * Maps a native level event to a mission call: 1 begins, 2 completes, 3 fails with reason dead
     * and 4 fails with reason quit; any other id does nothing. nMapId indexes LevelName, so it
     * must be 0 to 5 or the lookup throws.
     */
    public static void TalkingdataEvent(int nID, int nMapId) {
        if (nID == 1) { // begin 0x01
            TDGAMission.onBegin(LevelName[nMapId]);
        }else if (nID == 2) { // finished 0x02
            TDGAMission.onCompleted(LevelName[nMapId]);
        }else if (nID == 3) { // dead 0x03
            TDGAMission.onFailed(LevelName[nMapId], "dead");
        }else if (nID == 4) { // quit 0x04
            TDGAMission.onFailed(LevelName[nMapId], "quit");
        }
        return;
    }

    /**
     * Map ids index this array directly; entries 1 to 5 hold the level names.
     */
    public static String LevelName[] = {"","死亡之翼","深海幽魂","异灵守护","绝命空间","夺命蜘蛛"};

    /**
     * Overwrites the static price, desc and payId for item nID. Ids outside 1 to 6 keep whatever
     * the last call or the field initialisers set. Prices are whole-number strings that PayNative
     * later divides by 100.
     */
    public static void InitPayItemInfo(int nID) {
        if (nID == 1) {
            price = "500";
            desc = "能源石6颗";
            payId = "11795137501";
        } else if (nID == 2) {
            price = "500";
            desc = "超值大礼包";
            payId = "11795137502";
        } else if (nID == 3) {
            price = "300";
            desc = "子弹转化金币6颗";
            payId = "11795137503";
        } else if (nID == 4) {
            price = "300";
            desc = "必杀雷暴6颗";
            payId = "11795137504";
        } else if (nID == 5) {
            price = "100";
            desc = "战机等级+1";
            payId = "11795137505";
        } else if (nID == 6) {
            price = "300";
            desc = "战机升至满级";
            payId = "11795137506";
        }
    }

    /**
     * Static entry point for native code. It selects the item, then builds and sends the request
     * on the UI thread. run reads the static fields when it executes, not when PayNative was
     * called.
     */
    public static void PayNative(final int nID) {
        InitPayItemInfo(nID);
        m_sActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Time-based order id, kept static so the success callback can report the same id
                // to analytics.
                orderid = "" + System.currentTimeMillis();
                // Example: price "300" gives 300/100.0 = 3.0 as the charge amount and 300 as the
                // virtual amount.
                TDGAVirtualCurrency.onChargeRequest(orderid, desc, Integer.parseInt(price)/100.0, "CNY", Integer.parseInt(price), "沙发管家");

                PayInfo payinfo = new PayInfo();
                JSONObject cd = new JSONObject();
                try {
                    // A JSONException here is only printed; the request still goes out with
                    // whatever cd holds.
                    cd.put("name",desc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                payinfo.setCustomData(cd);
                payinfo.setNotifyUrl("http://www.shafa.com");
                payinfo.setName(desc);
                payinfo.setQuantity(1);
                payinfo.setPay_Way(1);
                // Integer division: "500" gives 5, and any remainder below 100 is dropped.
                payinfo.setPrice(Integer.parseInt(price)/100);
                XMXPayManager.getInstance(m_sActivity).pay(payinfo, new XMXPayManager.PayCallback() {
                    @Override
                    public void OnStatusCallback(int event, PayInfo payinfo) {
                        // status 6 is a completed payment, the others are only logged
                        switch (event) {
                            case 6:
                                if (payinfo != null) {
                                    Log.d(TAG, "支付成功 " + "订单号" + payinfo.getCallbackOrderID());
                                    Toast.makeText(m_sActivity, "支付成功", Toast.LENGTH_LONG).show();
                                    // Status 0 is what onActivityResult also sends for a paid
                                    // result. Analytics is then told that the charge for orderid
                                    // succeeded.
                                    m_sActivity.onPayForResult(0);
                                    TDGAVirtualCurrency.onChargeSuccess(orderid);
                                }
                                break;
                            case 5:
                                if (payinfo != null) {
                                    Log.d(TAG, " 订单状态 打开 " + payinfo.getCallbackOrderID());
                                }
                                break;
                            case 2:
                                if (payinfo != null) {
                                    Log.d(TAG, "订单信息请求出错 ");
                                }
                                break;
                            case 1:
                                if (payinfo != null) {
                                    Log.d(TAG, "订单信息返回 " + payinfo.getCallbackOrderID());
                                }
                                break;
                            case 0:
                                if (payinfo != null) {
                                    Log.d(TAG, "请求订单超时 " + payinfo.getCallbackOrderID());
                                }
                                break;
                            case 4:
                                if (payinfo != null) {
                                    Log.d(TAG, "请求订单状态出错 " + payinfo.getCallbackOrderID());
                                }
                                break;
                            case 7:
                                if (payinfo != null) {
                                    Log.d(TAG, " 订单状态 关闭 " + payinfo.getCallbackOrderID());
                                }
                                break;
                        }

                    }
                });
            }
        });
    }

    /**
     * Only non-virtual devices whose sources equal HANDLE_CONTROL exactly count as handles. In
     * two-player mode, freeHandlePlayer gives the first handle player one and the second player
     * two; a third is ignored while handler_num is 2. In one-player mode handler_num is pinned to
     * 1 and every handle drives player one.
     */
    private void checkHandlerControl(InputDevice device) {
        if (device != null && !device.isVirtual()
                && device.getSources() == HANDLE_CONTROL) {
            if (game_mode == GAME_MODE_ONE) {
                handler_num = 1;
                Controller controller = new Controller();
                controller.setDevice(device);
                controller.setDeviceType(TYPE_HANDLE);
                controller.setControl_pid(PLAYER_ONE);
                controlList.add(controller);
            } else if (handler_num != 2) {
                handler_num++;
                int play_id = freeHandlePlayer();
                Controller controller = new Controller();
                controller.setDevice(device);
                controller.setDeviceType(TYPE_HANDLE);
                controller.setControl_pid(play_id);
                controlList.add(controller);
            }

        }

    }

    // reassigns the player of every remote control once a second
    Runnable ListenerDeviceRunnable = new Runnable() {

        @Override
        public void run() {
            // Loops until interrupted; only the InterruptedException from sleep ends it.
            while (true) {
                try {
                    checkExtraAddControler();
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    };

    /**
     * Applies the same player rule as checkRemoteControl to every listed remote, so a remote
     * follows handles plugged in or removed after it was added. Example: one handle on player one
     * puts remotes on player two. When that handle goes, handler_num drops to 0 and the next pass
     * moves the remotes to player one.
     */
    private void checkExtraAddControler() {
        for (Controller controller : controlList) {
            if (controller.getDevice().getId() >= 0
                    && controller.getDeviceType() == TYPE_REMOTE) {

                if (game_mode == GAME_MODE_ONE) {
                    controller.setControl_pid(PLAYER_ONE);
                } else {
                    if (handler_num == PLAYER_NULL || handler_num == PLAYER_TWO) {
                        controller.setControl_pid(PLAYER_ONE);
                    } else {
                        controller.setControl_pid(freeHandlePlayer());
                    }
                }
            }
        }
    }

    // the player that no handle controls yet, the first one if both are free
    private int freeHandlePlayer() {
        for (Controller controller : controlList) {
            // Only handles count, so a remote holding player one does not mark that player as
            // taken.
            if (controller.getDeviceType() == TYPE_HANDLE && controller.getControl_pid() == PLAYER_ONE) {
                return PLAYER_TWO;
            }
        }
        return PLAYER_ONE;
    }

    /**
     * Non-virtual devices whose sources equal SOURCE_KEYBOARD exactly are remotes. With no handles
     * or two handles, a remote drives player one. With exactly one handle, it takes the player
     * that handle left free.
     */
    private void checkRemoteControl(InputDevice device) {
        if (device != null && !device.isVirtual()
                && device.getSources() == InputDevice.SOURCE_KEYBOARD) {

            if (game_mode == GAME_MODE_ONE) {
                Controller controller = new Controller();
                controller.setDevice(device);
                controller.setDeviceType(TYPE_REMOTE);
                controller.setControl_pid(PLAYER_ONE);
                controlList.add(controller);
            } else {
                if (handler_num == PLAYER_NULL || handler_num == PLAYER_TWO) {
                    Controller controller = new Controller();
                    controller.setDevice(device);
                    controller.setDeviceType(TYPE_REMOTE);
                    controller.setControl_pid(PLAYER_ONE);
                    controlList.add(controller);
                } else {
                    Controller controller = new Controller();
                    controller.setDevice(device);
                    controller.setDeviceType(TYPE_REMOTE);
                    controller.setControl_pid(freeHandlePlayer());
                    controlList.add(controller);
                }
            }

        }

    }

    /**
     * Returns the player of the first controller with this device id, or PLAYER_NULL if none
     * matches. An empty list only adds a log line before the lookup falls through to PLAYER_NULL.
     */
    private int checkDistribute(int device_id) {
        if (controlList == null) {
            System.out.println("controlList is null");
        } else if (controlList.size() <= 0) {
            System.out.println("controlList is null");
        }
        for (Controller controller : controlList) {
            if (controller.getDevice().getId() == device_id) {
                return controller.getControl_pid();
            }
        }
        return PLAYER_NULL;
    }

    /**
     * Same lookup as checkDistribute but returns the device type. An unlisted device gives -1, a
     * value distinct from TYPE_REMOTE and TYPE_HANDLE.
     */
    private int checkDeviceType(int device_id) {
        
        if (controlList == null) {
            System.out.println("controlList is null");
        } else if (controlList.size() <= 0) {
            System.out.println("controlList is null");
        }
        for (Controller controller : controlList) {
            if (controller.getDevice().getId() == device_id) {
                return controller.getDeviceType();
            }
        }
        return -1;
    }

    /**
     * Implemented in the loaded native library. It receives the type, player, key code and
     * KeyEvent action for every key event this activity sees.
     */
    public static native void setPlayerKeyState(int deviceType, int playerId,
                                                int keycode, int state);

    public static native void nativeMasterHandle(int playerId, int keycode );

    public static native void nativeSlaveHandle(int playerId, int keycode);

    public static native void nativeRemoteControl(int playerId, int keycode);

    public static native void onForceOneRemote(int playerId, int keycode);

    /**
     * Handles a pay result delivered as an activity result. An isPay extra of true reports 0, and
     * false or absent reports 1. With no data, nothing is reported.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)   {
        super.onActivityResult(requestCode, resultCode, data);

        if(data != null)    {
            boolean bIsPay = data.getBooleanExtra("isPay", false);
            if(bIsPay)  {
                Toast.makeText(this, "付费成功", Toast.LENGTH_LONG).show();
                onPayForResult(0);
            }else   {
                Toast.makeText(this, "付费失败", Toast.LENGTH_LONG).show();
                onPayForResult(1);
            }
        }
    }

    /**
     * Posts to the GL thread so native code gets the result on its render thread, whether it came
     * from the pay callback or from onActivityResult on the UI thread.
     */
    public void onPayForResult(final int event) {
        m_sActivity.runOnGLThread(new Runnable() {
            public void run() {
                onNativePayResult(event);
            }
        });
    }

    /**
     * Status 0 means paid and 1 means failed, as passed by onActivityResult; the pay callback only
     * ever sends 0.
     */
    public static native void onNativePayResult(int nStatus);
}

/*
 * Plain holder for an input device, an int device type and an int player id. Each value is read
 * and written as given with no checks, so a null device or any number is kept.
 */
package com.daltania.DoKongZhan;

import android.view.InputDevice;

// one input device in the game: a gamepad or a remote, and the player it drives
public class Controller {
    private InputDevice device;
    private int deviceType;
    /**
     * Like deviceType, this is 0 until a setter runs.
     */
    private int control_pid;

    public InputDevice getDevice() {
        return device;
    }

    public void setDevice(InputDevice device) {
        this.device = device;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getControl_pid() {
        return control_pid;
    }

    public void setControl_pid(int control_pid) {
        this.control_pid = control_pid;
    }
}

package com.cyleto.textfan.model;

import android.bluetooth.BluetoothDevice;

import com.cyleto.textfan.base.AppContext;
import com.cyleto.textfan.util.BleManager;

import java.util.ArrayList;

public class BluetoothState {
    /**
     * Returns the list itself, not a copy. The search screen adds to it and clears it directly,
     * and its adapter draws from it.
     */
    public ArrayList<BluetoothDevice> getDevices() {
        return this.devices;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }


    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private BleManager bleManagerHolder;
    private BluetoothDevice connectedDevice = null;
    private String deviceName = "";
    /**
     * Stays -1 until a device is picked; the search screen sets it to 0 on each connect.
     */
    private int selectedIndex = -1;
    private boolean connected = false;
    private ArrayList<Object> pendingData = new ArrayList<>();
    /**
     * Replaced by the byte taken from the picked device's scan record.
     */
    private int channel = 11;
    /**
     * Appended together with devices, one entry per listed device, so a list position picks the
     * matching entry.
     */
    private ArrayList<Integer> rssiList = new ArrayList<>();
    private ArrayList<String> deviceNames = new ArrayList<>();

    public BluetoothState(BleManager bleManager) {
        this.bleManagerHolder = bleManager;
    }

    /**
     * Does nothing while not connected, or for an unknown type. A write is sent only when the
     * characteristic for that type is known and bleService exists; otherwise the data is dropped
     * silently.
     */
    public void writeData(String type, byte[] data) {
        if (this.connected)
            switch (type) {
                default:
                    break;
                case "ShowResult":
                    if (this.bleManagerHolder.getShowResultCharacteristic() != null && (0x10 | this.bleManagerHolder.getShowResultCharacteristic().getProperties()) > 0 && AppContext.getInstance().bleService != null) {
                        this.bleManagerHolder.getShowResultCharacteristic().setValue(data);
                        AppContext.getInstance().bleService.writeCharacteristic(this.bleManagerHolder.getShowResultCharacteristic());
                    }
                    break;
                case "InputText":
                    if (this.bleManagerHolder.getInputTextCharacteristic() != null && (0x10 | this.bleManagerHolder.getInputTextCharacteristic().getProperties()) > 0 && AppContext.getInstance().bleService != null) {
                        this.bleManagerHolder.getInputTextCharacteristic().setValue(data);
                        AppContext.getInstance().bleService.writeCharacteristic(this.bleManagerHolder.getInputTextCharacteristic());
                    }
                    break;
                case "Picture":
                    if (this.bleManagerHolder.getPictureCharacteristic() != null && (0x10 | this.bleManagerHolder.getPictureCharacteristic().getProperties()) > 0 && AppContext.getInstance().bleService != null) {
                        this.bleManagerHolder.getPictureCharacteristic().setValue(data);
                        AppContext.getInstance().bleService.writeCharacteristic(this.bleManagerHolder.getPictureCharacteristic());
                    }
                    break;
                case "Color":
                    if (this.bleManagerHolder.getColorCharacteristic() != null && (0x10 | this.bleManagerHolder.getColorCharacteristic().getProperties()) > 0 && AppContext.getInstance().bleService != null) {
                        this.bleManagerHolder.getColorCharacteristic().setValue(data);
                        AppContext.getInstance().bleService.writeCharacteristic(this.bleManagerHolder.getColorCharacteristic());
                    }
                    break;
            }
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public BluetoothDevice getConnectedDevice() {
        return this.connectedDevice;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void setConnectedDevice(BluetoothDevice device) {
        this.connectedDevice = device;
    }

    public int getChannel() {
        return this.channel;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String s) {
        this.deviceName = s;
    }

    public ArrayList<Integer> getRssiList() {
        return rssiList;
    }

    public ArrayList<String> getDeviceNames() {
        return deviceNames;
    }
}

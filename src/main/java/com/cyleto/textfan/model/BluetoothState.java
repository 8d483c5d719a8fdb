/*
 * Holds the Bluetooth session state: the devices found by scanning with a parallel list of their
 * advertised channels, the chosen device, its name, its channel and a connected flag. Callers
 * change the lists through the getters, which return the fields' own list objects. writeValue maps
 * a payload type to one of four characteristics supplied by BleManager and sends it through
 * AppContext's bluetoothService.
 */
package com.cyleto.textfan.model;

import android.bluetooth.BluetoothDevice;

import com.cyleto.textfan.base.AppContext;
import com.cyleto.textfan.ble.BleManager;

import java.util.ArrayList;

public class BluetoothState {
    public ArrayList<BluetoothDevice> getDevices() {
        return this.devices;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }


    /**
     * devices and channels are kept index-aligned by their callers: entry i of channels is the
     * channel advertised by device i.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private BleManager bleManager;
    private BluetoothDevice connectedDevice = null;
    /**
     * An empty name means none is stored; the scan screen checks for both null and empty before
     * showing it.
     */
    private String deviceName = "";
    /**
     * Stays -1 until a device is picked; the scan screen sets it to 0 on each connect.
     */
    private int selectedIndex = -1;
    private boolean connected = false;
    private ArrayList<Object> pendingData = new ArrayList<>();
    /**
     * Channel 11 stays until a device is chosen, when it is replaced by the byte that device
     * advertised.
     */
    private int channel = 11;
    private ArrayList<Integer> channels = new ArrayList<>();
    private ArrayList<String> allowedChars = new ArrayList<>();

    public BluetoothState(BleManager bleManager) {
        this.bleManager = bleManager;
    }

    /**
     * Does nothing while not connected, or for an unknown type. A write is sent only when the
     * characteristic for that type is known and bluetoothService exists; otherwise the data is
     * dropped silently.
     */
    public void writeValue(String type, byte[] data) {
        if (this.connected)
            switch (type) {
                // default placed first still matches only types not named in the other cases.
                default:
                    break;
                // ShowResult goes to the control point, InputText to the data-read characteristic,
                // Picture to the ack and Color to the LED control; each stages the bytes with
                // setValue and then asks bluetoothService to write that characteristic.
                case "ShowResult":
                    if (this.bleManager.getControlPoint() != null && (0x10 | this.bleManager.getControlPoint().getProperties()) > 0 && AppContext.getInstance().bluetoothService != null) {
                        this.bleManager.getControlPoint().setValue(data);
                        AppContext.getInstance().bluetoothService.writeCharacteristic(this.bleManager.getControlPoint());
                    }
                    break;
                case "InputText":
                    if (this.bleManager.getDataRead() != null && (0x10 | this.bleManager.getDataRead().getProperties()) > 0 && AppContext.getInstance().bluetoothService != null) {
                        this.bleManager.getDataRead().setValue(data);
                        AppContext.getInstance().bluetoothService.writeCharacteristic(this.bleManager.getDataRead());
                    }
                    break;
                case "Picture":
                    if (this.bleManager.getAck() != null && (0x10 | this.bleManager.getAck().getProperties()) > 0 && AppContext.getInstance().bluetoothService != null) {
                        this.bleManager.getAck().setValue(data);
                        AppContext.getInstance().bluetoothService.writeCharacteristic(this.bleManager.getAck());
                    }
                    break;
                case "Color":
                    if (this.bleManager.getLedControl() != null && (0x10 | this.bleManager.getLedControl().getProperties()) > 0 && AppContext.getInstance().bluetoothService != null) {
                        this.bleManager.getLedControl().setValue(data);
                        AppContext.getInstance().bluetoothService.writeCharacteristic(this.bleManager.getLedControl());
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

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Returns the field's own list, so the clear and add calls made by the scan screen change this
     * state directly.
     */
    public ArrayList<Integer> getChannels() {
        return channels;
    }

    public ArrayList<String> getAllowedChars() {
        return allowedChars;
    }
}

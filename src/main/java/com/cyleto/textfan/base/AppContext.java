/*
 * Application subclass that owns the app-wide Bluetooth objects and exposes them through
 * getInstance(). onCreate binds BluetoothService, registers a receiver for two GATT broadcasts,
 * and builds BleManager, a BluetoothState wrapping it, ToastHelper and FontLoader. When the
 * service connects, its instance is stored, initialized and given the application context. A
 * services-discovered broadcast hands the service's GATT services to BleManager so it can pick out
 * its characteristics, and a disconnect broadcast resets the shared BluetoothState.
 */
package com.cyleto.textfan.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyleto.textfan.ble.BleManager;
import com.cyleto.textfan.ble.FontLoader;
import com.cyleto.textfan.ble.ToastHelper;
import com.cyleto.textfan.model.BluetoothState;
import com.cyleto.textfan.service.BluetoothService;

public class AppContext extends Application {

    /**
     * Set only in the first onCreate, so getInstance returns null before the application has been
     * created.
     */
    private static AppContext instance;

    public BluetoothState bluetoothState;

    public BluetoothService bluetoothService;

    public FontLoader fontLoader;

    private BleManager bleManager;

    public ToastHelper toastHelper;

    public static AppContext getInstance() {
        return instance;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works because the binder is the service's in-process LocalBinder; a binder
            // from another process would throw ClassCastException here.
            bluetoothService = ((BluetoothService.LocalBinder) service).getService();
            if (!bluetoothService.initialize()) {

            }

            bluetoothService.setContext(getApplicationContext());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the connection is lost unexpectedly, so readers of bluetoothService must
            // expect null afterwards.
            bluetoothService = null;
        }
    };

    private BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.cyleto.textfan.ble.ACTION_GATT_SERVICES_DISCOVERED":
                    // Reads the service list from bluetoothService, so the service must have
                    // connected before this broadcast arrives.
                    bleManager.discoverServices(bluetoothService.getServices(), getApplicationContext());
                    break;
                case "com.cyleto.textfan.ble.ACTION_GATT_DISCONNECTED":
                    // Resets the shared state to nothing selected: an empty name, index -1 and not
                    // connected.
                    bluetoothState.setDeviceName("");
                    bluetoothState.setSelectedIndex(-1);
                    bluetoothState.setConnected(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only these two actions reach gattReceiver, and they match only if the broadcaster sends
     * exactly these strings.
     */
    private static IntentFilter createGattIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyleto.textfan.ble.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.cyleto.textfan.ble.ACTION_GATT_DISCONNECTED");
        return intentFilter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (instance == null) {
            instance = this;
        }

        // Receivers and service callbacks are delivered on the main thread, so they cannot run
        // until onCreate returns, by which time bleManager and bluetoothState have been assigned
        // below.
        bindService(new Intent(this, BluetoothService.class), serviceConnection, BIND_AUTO_CREATE);
        registerReceiver(gattReceiver, createGattIntentFilter());
        bleManager = new BleManager();
        bluetoothState = new BluetoothState(bleManager);
        toastHelper = new ToastHelper(getApplicationContext());
        fontLoader = new FontLoader();
    }
}

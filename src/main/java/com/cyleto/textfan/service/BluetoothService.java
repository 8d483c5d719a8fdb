/*
 * Bound Android service that keeps one GATT client connection to a BLE device and passes its
 * events on as broadcast intents. A client binds and gets the instance through LocalBinder. It
 * then calls initialize() to obtain the adapter, and then connect(). Connection, service
 * discovery, reads, notifications and writes come back on the GATT callback and are sent out again
 * as action strings. writeCharacteristic(), getServices() and disconnect() all work on the gatt
 * field that connect() sets and close() clears. Unbinding closes it.
 */
package com.cyleto.textfan.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.UUID;

/**
 * service of bluetooth
 * 
 */
public class BluetoothService extends Service {
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Address from the latest connect(). The next connect() compares against it to decide whether
	 * to reuse the existing GATT client.
	 */
	private String deviceAddress;
	/**
	 * Current GATT client. It is null before connect() and after close(), and each GATT operation
	 * here checks it first.
	 */
	private BluetoothGatt gatt;
	public final static UUID heartRateUuid = UUID
			.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	public final static UUID writeUuid = UUID
			.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
	public final static UUID notifyUuid = UUID
			.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
	/**
	 * The callback runs off the main thread. Each event it handles becomes a broadcast, so
	 * receivers must register for these action strings to learn about connection, discovery and
	 * data.
	 */
	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Discovery starts as soon as the link is up. Its result comes later in
				// onServicesDiscovered, after the CONNECTED broadcast has already gone out.
				gatt.discoverServices();
				broadcastAction("com.cyleto.textfan.ble.ACTION_GATT_CONNECTED");
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastAction("com.cyleto.textfan.ble.ACTION_GATT_DISCONNECTED");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A discovery that does not report GATT_SUCCESS sends no broadcast, so a receiver
			// waiting for it gets no signal.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastAction("com.cyleto.textfan.ble.ACTION_GATT_SERVICES_DISCOVERED");
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastCharacteristic("com.cyleto.textfan.ble.ACTION_DATA_AVAILABLE",
						characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Notifications carry no status, so every change is forwarded under the same action as
			// a successful read.
			broadcastCharacteristic("com.cyleto.textfan.ble.ACTION_DATA_AVAILABLE",
					characteristic);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) 
			{
				broadcastCharacteristic("com.cyleto.textfan.ble.ACTION_WRITE_COMPLETE",
						characteristic);
			}
		}
	};

	private BluetoothDevice device;
	/**
	 * Write command to device
	 * 
	 * @param characteristic
	 *            the characteristic to write to remote device
	 */
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Does nothing before initialize() or connect(). Whether the write succeeded is reported
		// only later, through onCharacteristicWrite.
		if (bluetoothAdapter == null || gatt == null) {
			return;
		}
		gatt.writeCharacteristic(characteristic);
	}

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Send broadcast
	 * 
	 * @param action
	 *            the type of the action
	 */
	protected void broadcastAction(String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}
	
	/**
	 * Send broadcast
	 * 
	 * @param action
	 *            the type of the action
	 */
	protected void broadcastCharacteristic(String action,BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}
	

	/**
	 * Init the bluetooth service
	 * 
	 * @return true if success , otherwise return false
	 */
	public boolean initialize() {
		// The manager is fetched once and cached, while the adapter is looked up again on each
		// call. Either one can be null on a device without Bluetooth, which yields false.
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				return false;
			}
		}
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			return false;
		}
		return true;
	}

	/**
	 * connect remote ble device
	 * 
	 * @param device
	 *            remote device
	 * @return true if connect success , otherwise return false
	 */
	public boolean connect(BluetoothDevice device) {
		// device must be non-null, because its address is read before any check.
		String address = device.getAddress();
		if (bluetoothAdapter == null || address == null) {
			return false;
		}

		// Same address with a live client: reconnect through gatt.connect() instead of creating a
		// new client, and return that call's result.
		if (deviceAddress != null && address.equals(deviceAddress)
				&& gatt != null) {
			if (gatt.connect()) {
				return true;
			} else {
				return false;
			}
		}

		BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
		if (remoteDevice == null) {
			return false;
		}

		// A new GATT client replaces the previous one, which is closed first so its slot is
		// released. autoConnect false requests a direct connection. Returning true means only
		// that the request started; the result arrives in onConnectionStateChange.
		close();
		gatt = remoteDevice.connectGatt(this, false, gattCallback);
		deviceAddress = address;
		this.device = device;
		return true;
	}

	/**
	 * close gatt
	 */
	public void close() {
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
	}

	/**
	 * Disconnect the remote device
	 */
	public void disconnect() {
		if (bluetoothAdapter == null || gatt == null) {
			return;
		}
		gatt.disconnect();
		// Resetting the stored address means the next connect() to a real address misses the reuse
		// branch and builds a new client. The gatt object itself stays open until close().
		device = null;
		deviceAddress = "";
	}
	
	public List<BluetoothGattService> getServices() {
		if (gatt == null) {
			// Returns null, not an empty list, when no client exists. The list is only populated
			// after onServicesDiscovered reports success.
			return null;
		}

		return gatt.getServices();
	}

	private LocalBinder binder = new LocalBinder();

	/**
	 * Binder
	 */
	public class LocalBinder extends Binder {
		public BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Closing on unbind releases the GATT client when the bound client leaves.
		close();
		return super.onUnbind(intent);
	}
}

/*
 * Stands in for a fan on top of Robolectric's Bluetooth shadows. The constructor registers a named
 * remote device, and the app opens a GATT connection to it. acceptConnection then answers that
 * connection and wraps the app's callback, so each characteristic write is logged before being
 * passed on. acceptConnection must come after the app has connected, because it takes the latest
 * GATT the device recorded. The static helpers reset AppContext for a test, drain the main looper,
 * read private fields and count pixels of one colour.
 */
package com.cyleto.textfan;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.graphics.Bitmap;
import android.os.Looper;

import com.cyleto.textfan.base.AppContext;
import com.cyleto.textfan.ble.GattUuids;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The fan, made of Robolectric's Bluetooth shadows, and small readers for the tests. */
class FanSimulator {
    /**
     * The service built in acceptConnection offers exactly these four characteristics, each
     * writable.
     */
    static final String[] CHARACTERISTICS = {GattUuids.controlPoint, GattUuids.dataRead, GattUuids.ack, GattUuids.ledControl};

    /** Every value the fan received, in order, as "uuid-suffix:bytes". */
    final List<String> writes = new CopyOnWriteArrayList<>();
    final BluetoothDevice device;
    /**
     * Set by acceptConnection; null until then.
     */
    BluetoothGatt gatt;

    FanSimulator(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
    }

    /** A scan record with the tag at offset 9 and the channel byte at offset 16. */
    static byte[] scanRecord(String tag, int channel) {
        // 31 bytes is the longest legacy advertising payload; every byte not set below stays zero.
        byte[] record = new byte[31];
        // tag.getBytes() must give at least six bytes, or arraycopy throws; only the first six are
        // copied.
        System.arraycopy(tag.getBytes(), 0, record, 9, 6);
        record[16] = (byte) channel;
        return record;
    }

    /** Answers the GATT connection that the app opened: offers the fan service and reports connected. */
    void acceptConnection() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // Takes the most recent GATT, so a reconnect within one test answers the new connection
        // and not an earlier one.
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(GattUuids.ledService), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String uuid : CHARACTERISTICS) {
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadowOf(gatt).addDiscoverableService(service);
        final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        // Replacing the callback lets the simulator see writes; each of the three overrides
        // forwards to the app's own callback, so the app still receives those events.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Characters 4 to 8 of a UUID string are its 16-bit short form, e.g. 0000fff1-...
                // gives "fff1", and Arrays.toString gives "[1]", so an entry reads "fff1:[1]".
                writes.add(c.getUuid().toString().substring(4, 8) + ":" + Arrays.toString(c.getValue()));
                app.onCharacteristicWrite(g, c, status);
            }
        });
        // The connected state arrives through the wrapped callback; idle then runs the work the
        // app posts in response.
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle();
    }

    /**
     * AppContext keeps the first instance of the process, and Robolectric makes a new application
     * for every test in the same class loader: point it at this test's one.
     */
    static AppContext app() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        Field instance = AppContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The null target works because the field is static.
        instance.set(null, app);
        idle();
        return app;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself and not at superclasses, so the
        // field must be declared on owner's exact class.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static int pixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // OR-ing in full alpha compares only the RGB part, and the separate check for
                // alpha above 200 skips faint anti-aliased edges; e.g. 0x800000FF has blue's RGB
                // but alpha 128, so it is not counted.
                if ((bitmap.getPixel(x, y) | 0xFF000000) == color && (bitmap.getPixel(x, y) >>> 24) > 200) {
                    count++;
                }
            }
        }
        return count;
    }
}

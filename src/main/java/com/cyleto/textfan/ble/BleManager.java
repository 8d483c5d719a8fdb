/*
 * Walks the GATT services of a connected device and keeps references to four characteristics the
 * app uses: control point, data read, ack and LED control. discoverServices looks only at services
 * whose UUID appears in the GattUuids name table. Within each such service it matches every
 * characteristic's UUID against the GattUuids constants. The getters return whatever the latest
 * discovery stored, or null before any match.
 */
package com.cyleto.textfan.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleManager {
    /**
     * Keys of the small name and UUID maps built for each service and characteristic.
     */
    private final String nameKey = "NAME";
    private final String uuidKey = "UUID";

    private BluetoothGattCharacteristic controlPoint;
    private BluetoothGattCharacteristic dataRead;
    private BluetoothGattCharacteristic ack;
    private BluetoothGattCharacteristic ledControl;

    public BluetoothGattCharacteristic getControlPoint() {
        return controlPoint;
    }

    /**
     * A null list does nothing; a repeated call overwrites only the fields whose characteristic it
     * finds again, so earlier matches otherwise survive.
     */
    public void discoverServices(final List<BluetoothGattService> deviceServices, Context context) {
        if (deviceServices != null) {
            ArrayList<Map<String, String>> gattServiceData = new ArrayList<>();
            ArrayList<ArrayList<Map<String, String>>> gattCharacteristicData = new ArrayList<>();

            for (BluetoothGattService gattService : deviceServices) {
                Map<String, String> currentServiceData = new HashMap<>();
                String serviceUuid = gattService.getUuid().toString();
                // Services missing from the table are skipped whole, so a known characteristic
                // inside an unknown service is never captured.
                if (!GattUuids.getNameOrDefault(serviceUuid, "Unknown service").equals("Unknown service")) {
                    currentServiceData.put(nameKey, GattUuids.getNameOrDefault(serviceUuid, "Unknown service"));
                    currentServiceData.put(uuidKey, serviceUuid);
                    gattServiceData.add(currentServiceData);

                    ArrayList<Map<String, String>> gattCharacteristicGroupData = new ArrayList<>();
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<>();

                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        charas.add(gattCharacteristic);
                        Map<String, String> currentCharaData = new HashMap<>();
                        String uuid = gattCharacteristic.getUuid().toString();
                        // Works because UUID.toString() yields lowercase hex, which matches the
                        // lowercase constants; if two services carry the same characteristic UUID,
                        // the one listed last wins.
                        if (uuid.equals(GattUuids.controlPoint)) {
                            controlPoint = gattCharacteristic;
                        } else if (uuid.equals(GattUuids.dataRead)) {
                            dataRead = gattCharacteristic;
                        } else if (uuid.equals(GattUuids.ack)) {
                            ack = gattCharacteristic;
                        } else if (uuid.equals(GattUuids.ledControl)) {
                            ledControl = gattCharacteristic;
                        }

                        currentCharaData.put(
                                nameKey, GattUuids.getNameOrDefault(uuid, "Unknown characteristic"));
                        currentCharaData.put(uuidKey, uuid);
                        gattCharacteristicGroupData.add(currentCharaData);
                    }

                    gattCharacteristicData.add(gattCharacteristicGroupData);
                }
            }
        }
    }

    public BluetoothGattCharacteristic getAck() {
        return ack;
    }

    public BluetoothGattCharacteristic getDataRead() {
        return dataRead;
    }

    public BluetoothGattCharacteristic getLedControl() {
        return ledControl;
    }
}

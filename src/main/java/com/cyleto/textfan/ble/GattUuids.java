/*
 * Static lookup table from full lowercase UUID strings to display names, plus public constants for
 * the LED service and its four characteristics that BleManager compares against. Lookups are exact
 * string matches, so a key differing only in letter case or written in short form is not found.
 */
package com.cyleto.textfan.ble;

import java.util.HashMap;

public class GattUuids {
    private static HashMap<String, String> serviceNames = new HashMap<>();

    public static String heartRateMeasurement = "00002a37-0000-1000-8000-00805f9b34fb";
    public static String clientConfig = "00002902-0000-1000-8000-00805f9b34fb";

    public static String ledService = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static String controlPoint = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static String dataRead = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static String ack = "0000fff3-0000-1000-8000-00805f9b34fb";
    public static String ledControl = "0000fff4-0000-1000-8000-00805f9b34fb";

    static {
        serviceNames.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
        serviceNames.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
        serviceNames.put(ledService, "Acme LED Control");
        serviceNames.put(heartRateMeasurement, "Heart Rate Measurement");
        serviceNames.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
        serviceNames.put(controlPoint, "BLE Control point");
        serviceNames.put(dataRead, "BLE Data Read");
        serviceNames.put(ack, "BLE Ack");
        serviceNames.put(ledControl, "BLE LED Control");
    }

    /**
     * Returns defaultVal for any unknown key, including null, since HashMap accepts null lookups;
     * e.g. the ack UUID gives "BLE Ack".
     */
    public static String getNameOrDefault(final String key, final String defaultVal) {
        String val =  serviceNames.get(key);
        return val != null ? val : defaultVal;
    }
}

/*
 * Keeps one GATT connection to a Bluetooth LE device for bound clients and passes GATT events on
 * to the app as broadcasts. connect opens a GATT client wired to gattCallback. When the connection
 * comes up, the callback broadcasts ACTION_GATT_CONNECTED and starts service discovery. A
 * successful discovery is broadcast as ACTION_GATT_SERVICES_DISCOVERED, and characteristic reads
 * and notifications go out as ACTION_DATA_AVAILABLE with the raw bytes. After discovery, clients
 * call getGattServices, then writeCharacteristic or enableNotification. The bluetoothGatt field is
 * shared by all of these: close releases it and sets it to null, and unbinding calls close.
 */
package com.quarivio.pedalcommander.Helper;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.quarivio.pedalcommander.MainActivity;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BTService extends Service {

    /**
     * Address last handed to connectGatt, which connect compares against to decide whether the
     * existing GATT client can be reused.
     */
    public String deviceAddress;
    /**
     * Current GATT client, or null before connect or after close; the GATT methods below return
     * early or return null while it is null.
     */
    public BluetoothGatt bluetoothGatt;

    public final static String ACTION_GATT_CONNECTED =
            "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED =
            "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED =
            "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE =
            "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA =
            "com.example.bluetooth.le.EXTRA_DATA";

    /**
     * The only characteristic for which enableNotification also writes the remote configuration
     * descriptor.
     */
    public final static UUID rxTxCharacteristicUuid =
            UUID.fromString(GattAttributes.RX_TX_DATA);

    /**
     * Read results and notifications both go out under ACTION_DATA_AVAILABLE, so a receiver cannot
     * tell them apart by action.
     */
    public final BluetoothGattCallback gattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                    int newState) {
                    // Status is not checked, so a state change reported with an error status is
                    // still broadcast; discovery is started right after the connected broadcast
                    // and reports back in onServicesDiscovered.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        broadcastAction(ACTION_GATT_CONNECTED);
                        bluetoothGatt.discoverServices();

                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        broadcastAction(ACTION_GATT_DISCONNECTED);
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    // A failed discovery sends no broadcast at all, so receivers waiting for
                    // ACTION_GATT_SERVICES_DISCOVERED hear nothing.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        broadcastAction(ACTION_GATT_SERVICES_DISCOVERED);
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic,
                                                 int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        broadcastUpdate(characteristic);
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    // Fires for characteristics whose notifications were switched on through
                    // enableNotification.
                    broadcastUpdate(characteristic);
                }
            };

    /**
     * Sends ACTION_DATA_AVAILABLE on every call but attaches EXTRA_DATA only when the value has at
     * least one byte; a null or zero-length value gives an intent with no extra, so receivers must
     * allow for it missing.
     */
    public final void broadcastUpdate(final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(ACTION_DATA_AVAILABLE);

        final byte[] data = characteristic.getValue();
        if (data != null && data.length > 0) {
            intent.putExtra(EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }

    public final void broadcastAction(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Bound clients receive only this object from onBind; it has no methods of its own.
     */
    public class LocalBinder extends Binder {
        //No need to implement any method here - content is being used in onBind
    }

    public final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent arg0) {
        // Closing here sets the client to null, so the next connect after a rebind builds a new
        // GATT client.
        close();
        return super.onUnbind(arg0);
    }

    /**
     * The list is only filled once discovery has succeeded.
     */
    public List<BluetoothGattService> getGattServices() {
        if (bluetoothGatt == null) return null;
        return bluetoothGatt.getServices();
    }

    public void connect(final String address) {
        if (MainActivity.bluetoothAdapter == null || address == null) {
            return;
        }
        BluetoothDevice device;
        // Same address with a client still held: connect() is retried first, and only if it
        // returns false is a new client created below.
        if (deviceAddress != null && address.equals(deviceAddress)
                && bluetoothGatt != null) {
            if (bluetoothGatt.connect()) {
                return;
            } else {
                device = MainActivity.bluetoothAdapter.getRemoteDevice(address);
            }
        } else {
            device = MainActivity.bluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                return;
            }
        }

        // autoConnect false makes one direct attempt. The address is recorded only after
        // connectGatt is issued. A GATT still held is closed so its client is not leaked.
        close();
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        deviceAddress = address;
    }

    public void disconnect() {
        if (MainActivity.bluetoothAdapter == null || bluetoothGatt == null) {
            return;
        }
        // Only asks for disconnection; the client stays held until close, so a later connect to
        // the same address can reuse it.
        bluetoothGatt.disconnect();
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (MainActivity.bluetoothAdapter == null || bluetoothGatt == null) {
            return;
        }
        // Sends whatever value the caller has set on the characteristic; no onCharacteristicWrite
        // is overridden, so completion produces no broadcast.
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    public void enableNotification(BluetoothGattCharacteristic characteristic) {
        if (MainActivity.bluetoothAdapter == null || bluetoothGatt == null) {
            return;
        }
        // This only switches on local delivery; the remote side is told only for the RX/TX
        // characteristic, by writing ENABLE_NOTIFICATION_VALUE to its client configuration
        // descriptor.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        if (rxTxCharacteristicUuid.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                    UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public void close() {
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        // Setting the field to null turns later calls into no-ops and forces connect to create a
        // fresh client.
        bluetoothGatt = null;
    }

    /**
     * UUID strings that feed rxTxCharacteristicUuid and the descriptor lookup, plus a name table;
     * CLIENT_CHARACTERISTIC_CONFIG has no entry, so looking it up in uuidNames gives null.
     */
    public static class GattAttributes {
        public static final HashMap<String, String> uuidNames = new HashMap<>();
        static String HM_10_SERIAL = "0000ffe0-0000-1000-8000-00805f9b34fb";
        static String DEVICE_INFORMATION_SERVICE = "00001800-0000-1000-8000-00805f9b34fb";
        static String RX_TX_DATA = "0000ffe1-0000-1000-8000-00805f9b34fb";
        static String MANUFACTURER_NAME_STRING = "00002a29-0000-1000-8000-00805f9b34fb";
        static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

        static {
            uuidNames.put(HM_10_SERIAL, "HM 10 Serial");
            uuidNames.put(DEVICE_INFORMATION_SERVICE, "Device Information Service");
            uuidNames.put(RX_TX_DATA, "RX/TX data");
            uuidNames.put(MANUFACTURER_NAME_STRING, "Manufacturer Name String");
        }
    }
}

/*
 * Exercises BTService inside Robolectric, driving its Bluetooth GATT client through
 * ShadowBluetoothGatt and checking the broadcasts it sends to the application. Each test starts
 * from bindAndConnect, which creates and binds the service and connects it to ADDRESS, so
 * service.bluetoothGatt is already open and device is its shadow. Tests then fire GATT callbacks,
 * by hand or through the shadow, and read back the broadcasts in send order, the bytes written to
 * the device, or whether a GATT was closed.
 */
package com.quarivio.pedalcommander.Helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)
public class BTServiceTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String RX_TX = "0000ffe1-0000-1000-8000-00805f9b34fb";
    /**
     * Broadcasts sent by the service are recorded on this application's shadow, which broadcasts()
     * reads back in send order.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recreated with each test instance, so characteristics that characteristic() adds to it never
     * carry over from one test to the next.
     */
    private final BluetoothGattService hm10 =
            new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), 0);
    private ServiceController<BTService> controller;
    private BTService service;
    private ShadowBluetoothGatt device;

    @Before
    public void bindAndConnect() {
        // Creating and binding through one controller lets the last test unbind through that same
        // controller later.
        controller = Robolectric.buildService(BTService.class).create().bind();
        service = controller.get();
        service.connect(ADDRESS);
        // Taken after connect because connect is what sets bluetoothGatt; if a later connect
        // replaces the GATT, device still shadows the first one.
        device = shadowOf(service.bluetoothGatt);
    }

    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    /**
     * Builds a characteristic with a single descriptor and registers it on hm10, so it is part of
     * the shared service when enableNotification or a read uses it.
     */
    private BluetoothGattCharacteristic characteristic(String uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        hm10.addCharacteristic(characteristic);
        return characteristic;
    }

    @Test
    public void connectRelaysConnectionAndServiceDiscovery() {
        assertEquals(ADDRESS, service.bluetoothGatt.getDevice().getAddress());
        device.addDiscoverableService(hm10);
        // Reporting the connection yields the discovery broadcast as well: index 0 is the
        // connected event and index 1 the discovered services.
        device.notifyConnection(ADDRESS);
        assertEquals(BTService.ACTION_GATT_CONNECTED, broadcasts().get(0).getAction());
        assertEquals(BTService.ACTION_GATT_SERVICES_DISCOVERED, broadcasts().get(1).getAction());
        assertEquals(List.of(hm10), service.getGattServices());

        // A failed discovery sends nothing, so the count stays at 2.
        device.getGattCallback().onServicesDiscovered(service.bluetoothGatt, BluetoothGatt.GATT_FAILURE);
        assertEquals(2, broadcasts().size());
    }

    @Test
    public void connectReusesTheGattOfTheSameAddressOnly() {
        BluetoothGatt first = service.bluetoothGatt;
        // Same address with a GATT that can reconnect: the object is kept.
        service.connect(ADDRESS);
        assertSame(first, service.bluetoothGatt);
        device.setGattCallback(null); // the held GATT refuses to reconnect
        // With reconnect refused, connect closes the held GATT and opens a new one for the same
        // address.
        service.connect(ADDRESS);
        assertNotSame(first, service.bluetoothGatt);
        assertTrue(device.isClosed());
        BluetoothGatt second = service.bluetoothGatt;
        // A different address closes the current GATT even though it could reconnect.
        service.connect("66:77:88:99:AA:BB");
        assertTrue(shadowOf(second).isClosed());
        assertEquals("66:77:88:99:AA:BB", service.bluetoothGatt.getDevice().getAddress());
    }

    @Test
    public void characteristicValuesAreBroadcast() {
        BluetoothGattCallback callback = device.getGattCallback();
        BluetoothGattCharacteristic rxTx = characteristic(RX_TX, BluetoothGattCharacteristic.PROPERTY_READ);
        rxTx.setValue(new byte[] {1, 2});
        // Trace: the successful read broadcasts {1, 2}, the change broadcasts {3}, the empty
        // change an intent without EXTRA_DATA, and the failed read nothing, which gives 3
        // broadcasts.
        device.readIncomingCharacteristic(rxTx);
        rxTx.setValue(new byte[] {3});
        callback.onCharacteristicChanged(service.bluetoothGatt, rxTx, new byte[] {3});
        rxTx.setValue(new byte[0]);
        callback.onCharacteristicChanged(service.bluetoothGatt, rxTx, new byte[0]);
        callback.onCharacteristicRead(service.bluetoothGatt, rxTx, BluetoothGatt.GATT_FAILURE);

        assertEquals(3, broadcasts().size());
        assertEquals(BTService.ACTION_DATA_AVAILABLE, broadcasts().get(2).getAction());
        assertArrayEquals(new byte[] {1, 2}, broadcasts().get(0).getByteArrayExtra(BTService.EXTRA_DATA));
        assertArrayEquals(new byte[] {3}, broadcasts().get(1).getByteArrayExtra(BTService.EXTRA_DATA));
        assertFalse(broadcasts().get(2).hasExtra(BTService.EXTRA_DATA));
        assertEquals("RX/TX data", BTService.GattAttributes.uuidNames.get(RX_TX));
        // Pins the name table at four entries.
        assertEquals(4, BTService.GattAttributes.uuidNames.size());
    }

    @Test
    public void writeAndNotificationReachTheDevice() {
        BluetoothGattCharacteristic other = characteristic(
                "00002a29-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_WRITE);
        // A characteristic other than RX_TX gets no descriptor write, even though it carries a
        // descriptor.
        service.enableNotification(other);
        assertNull(device.getLatestWrittenBytes());
        service.enableNotification(characteristic(RX_TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, device.getLatestWrittenBytes());

        other.setValue(new byte[] {7, 8});
        service.writeCharacteristic(other);
        assertArrayEquals(new byte[] {7, 8}, device.getLatestWrittenBytes());
    }

    @Test
    public void disconnectIsBroadcastAndUnbindClosesTheGatt() {
        // Connecting first puts the disconnect broadcast at index 1, after the connected one.
        device.notifyConnection(ADDRESS);
        service.disconnect();
        assertEquals(BTService.ACTION_GATT_DISCONNECTED, broadcasts().get(1).getAction());
        // Unbinding closes the GATT and clears the service list, which then reads as null rather
        // than empty.
        controller.unbind();
        assertTrue(device.isClosed());
        assertNull(service.getGattServices());
    }
}

/*
 * Flutter host activity holding process-wide shared state, exposed to Java as plain static fields
 * through @JvmField.
 */
package com.quarivio.pedalcommander

import android.bluetooth.BluetoothAdapter
import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity() {
    companion object {
        /**
         * Set once when the class loads; null if the device has no Bluetooth.
         */
        @JvmField
        var bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

        @JvmField
        var typeTwoNotificationsEnabled = false
    }
}

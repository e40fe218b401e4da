/*
 * Flutter host activity that adds no behavior beyond FlutterActivity's defaults.
 */
package com.quarivio.pedal_commander_v3

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity() {
}

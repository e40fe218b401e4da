package com.quarivio.pedalcommander

import io.flutter.embedding.android.FlutterActivity

/**
 * No overrides; FlutterActivity alone creates the engine and renders the Dart UI.
 */
class MainActivity : FlutterActivity() {
}

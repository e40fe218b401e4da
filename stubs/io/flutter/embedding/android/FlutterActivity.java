// Stand-in for the Flutter engine's host activity: a plain Activity, no engine and no Dart UI.
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}

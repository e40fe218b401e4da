// Stand-in for the push client's service: a plain Service. A caller delivers a message by calling
// a(b_2) and a new token by calling a(String); no push server is reached.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import c.d.b.l.b_2;

public class FirebaseMessagingService extends Service {
    public void a(b_2 remoteMessage) {
    }

    public void a(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

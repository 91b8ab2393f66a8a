// Stand-in for the Getui push SDK (com.igexin.sdk): the push cloud cannot be reached here; it delivers what a test or the start sends through it.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

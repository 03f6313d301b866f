// Plain stand-in for the engine service TVService1 (paired with TVP2p1) of com.zalmemex.engine (not served
// by any registry): a service that binds to nothing.
package com.zalmemex.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TVService1 extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

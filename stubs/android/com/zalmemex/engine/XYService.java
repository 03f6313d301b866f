// Plain stand-in for the engine service XYService (paired with XYCore) of com.zalmemex.engine (not served
// by any registry): a service that binds to nothing.
package com.zalmemex.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XYService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package org.belrito.iris.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service kept while the app is in the background; the home screen stops it when it
 * comes to the foreground. It offers no binding.
 */
public class IMHeadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

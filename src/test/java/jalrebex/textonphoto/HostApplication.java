/*
 * Refuses any bind whose action is the advertising-id service by returning false, and passes every
 * other bind to the platform.
 */
package jalrebex.textonphoto;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * The host's device has no Google Play services: binding to its advertising-id service fails,
 * also for an ad request that a test left running, since the ad SDK binds through the application.
 */
public class HostApplication extends Application {

    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        // equals is called on the constant, so an intent with a null action goes to super instead
        // of throwing.
        return !"com.google.android.gms.ads.identifier.service.START".equals(service.getAction())
                && super.bindService(service, connection, flags);
    }
}

package pellevan.saypromo.ad;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.common.AppInfo;
import pellevan.shared.common.DateTimeFormatter;
import pellevan.shared.manager.AdvertisingIdManager;
import pellevan.shared.manager.Base64Manager;
import pellevan.shared.manager.DeviceIdManager;
import pellevan.shared.platform.CurrentDuration;

/**
 * App-wide services such as the coroutine scope, device and advertising IDs, app info, the clock
 * and the date formatter.
 */
public interface AppComponents {
   AdConfig getLogger();

   CoroutineScope getScope();

   CurrentDuration getCurrentDuration();

   AdvertisingIdManager getAdvertisingIdManager();

   DeviceIdManager getDeviceIdManager();

   AdTracker getStorage();

   AdAnalytics getNetwork();

   AppInfo getAppInfo();

   Marker getEventMarker();

   AdViewHolder getDeviceInfo();

   Base64Manager getBase64Manager();

   DateTimeFormatter getDateTimeFormatter();
}

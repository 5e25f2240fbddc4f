package pellevan.saypromo.ad;

import pellevan.shared.manager.AdvertisingIdManager;

/**
 * Components used for reporting, including the debug switch and the advertising ID.
 */
public interface ReportComponents {
   DebugSwitch getDebugSwitch();

   AdvertisingIdManager getAdvertisingIdManager();

   CreativeRepository getHttpEnvironment();

   BidRequestService getReportSettings();

   Marker getEventMarker();
}

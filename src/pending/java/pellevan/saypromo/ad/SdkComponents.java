package pellevan.saypromo.ad;

import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

/**
 * Shared services that SDK ad code reads through getters.
 */
public interface SdkComponents {
   Storage getLogger2();

   DebugReporter getDebugReporter();

   ConfigProvider getUrlSource();

   CurrentDuration getCurrentDuration();

   TimeDiffer getTimeDiffer();

   NetworkComponent getNetworkComponent();
}

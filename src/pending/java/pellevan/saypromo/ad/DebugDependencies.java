package pellevan.saypromo.ad;

import pellevan.shared.common.TimeDiffer;

/**
 * These are the dependencies DebugReporter needs, and DebugReporter also forwards each of them.
 */
public interface DebugDependencies {
   DebugSwitch getDebugSwitch();

   TimeDiffer getTimeDiffer();

   RequestContext getDebugContext();

   BidRequestQueue getUrlQueue();
}

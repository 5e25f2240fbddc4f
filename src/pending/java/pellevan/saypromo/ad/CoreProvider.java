package pellevan.saypromo.ad;

import pellevan.shared.manager.Base64Manager;

/**
 * Gives access to Base64, debug reporting, the URL source and the request context.
 */
public interface CoreProvider {
   Base64Manager getBase64Manager();

   DebugReporter getDebugReporter();

   ConfigProvider getUrlSource();

   RequestContext getDebugContext();
}

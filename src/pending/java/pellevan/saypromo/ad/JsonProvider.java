package pellevan.saypromo.ad;

import pellevan.shared.manager.JsonManager;

/**
 * Gives access to the shared JSON manager alongside the debug reporter.
 */
public interface JsonProvider {
   JsonManager getSharedJsonManager();

   DebugReporter getDebugReporter();
}

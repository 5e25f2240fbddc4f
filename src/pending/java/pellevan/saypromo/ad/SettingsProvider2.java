package pellevan.saypromo.ad;

/**
 * Exposes the current Settings instance to its holders.
 */
public interface SettingsProvider2 {
   Settings getSettings();
}

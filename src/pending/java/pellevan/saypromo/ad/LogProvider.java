package pellevan.saypromo.ad;

/**
 * Exposes the Storage instance through getLogger2.
 */
public interface LogProvider {
   Storage getLogger2();
}

/*
 * Holds one public mutable boolean flag, false until a caller sets it.
 */
package pellevan.saypromo.ad;

public final class DebugSwitch {
   public boolean enabled;
}

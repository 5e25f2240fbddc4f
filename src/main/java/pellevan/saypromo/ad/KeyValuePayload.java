/*
 * Payload carrying one key string and one value string, both fixed at construction.
 */
package pellevan.saypromo.ad;

public final class KeyValuePayload implements Payload {
   public final String key;
   public final String value;

   public KeyValuePayload(String key, String value) {
      this.key = key;
      this.value = value;
   }
}

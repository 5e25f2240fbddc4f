/*
 * Payload that wraps a single string, fixed when the object is constructed.
 */
package pellevan.saypromo.ad;

public final class StringPayload implements Payload {
   public final String value;

   public StringPayload(String value) {
      this.value = value;
   }
}

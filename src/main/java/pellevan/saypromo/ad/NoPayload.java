/*
 * Payload that carries no data, offered through a shared static instance.
 */
package pellevan.saypromo.ad;

public final class NoPayload implements Payload {
   public static final NoPayload INSTANCE = new NoPayload();
}

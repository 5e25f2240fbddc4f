/*
 * Method-free interface implemented by the key-value, string and empty payload classes.
 */
package pellevan.saypromo.ad;

public interface Payload {
}

/*
 * Declares no methods, so implementing it serves only to tag a type.
 */
package pellevan.saypromo.ad;

public interface Marker {
}

/*
 * Holds one shared game identifier as a mutable static string.
 */
package com.bz.updatedomestic.pluginloader;

public class ExtraParams {

    /**
     * Non-final, so any class may reassign it at runtime.
     */
    public static String gameId = "YOUR_GAME_ID";

}

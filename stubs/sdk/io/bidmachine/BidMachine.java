// Stand-in for BidMachine's BidMachine: only its version, read by reflection from VERSION.
package io.bidmachine;

public final class BidMachine {
    public static final String VERSION = "3.3.0";

    private BidMachine() {}
}

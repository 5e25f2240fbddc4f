// Stand-in for the Adjust SDK's AdjustEvent: an event to track, with its token, order id and
// revenue kept in public fields that tests can read.
package com.adjust.sdk;

public class AdjustEvent {
    public final String eventToken;
    public String orderId;
    public Double revenue;
    public String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}

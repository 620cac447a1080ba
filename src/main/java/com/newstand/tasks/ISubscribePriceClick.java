package com.newstand.tasks;

/** A choice from the subscription offers. */
public interface ISubscribePriceClick {
    /**
     * One offer: identifier, duration label and USD price, as the metadata lists pair them.
     */
    void onPriceClick(String identifier, String subDuration, String usdPrice);
}

package com.newstand.model;

/** A subscription of a user, from DynamoDB; dates in epoch seconds. */
public class SubscribedMagazines {
    public String uuid;
    public String mag_id;
    /**
     * Dates are strings here, while GetSubscriptionDates holds them as Long.
     */
    public String start_date;
    public String end_date;
}

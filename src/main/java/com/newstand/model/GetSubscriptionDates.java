package com.newstand.model;

/** A subscription window, in epoch seconds like editionPublished. */
public class GetSubscriptionDates {
    /**
     * Boxed Long, so a missing date reads as null rather than zero.
     */
    private Long start_date;
    private Long end_date;

    public Long getStartDate() { return start_date; }
    public Long getEndDate() { return end_date; }
}

package com.newstand.model;

/** A single-edition purchase of a user, from DynamoDB. */
public class PurchasedMagazine {
    /**
     * Public fields, filled directly; no constructor checks any of them.
     */
    public String uuid;
    public String mag_id;
    public String edition_id;
}

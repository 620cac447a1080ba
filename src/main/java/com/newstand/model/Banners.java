package com.newstand.model;

/** A banner of the Issues tab, pointing at one edition. */
public class Banners {
    /**
     * Gson maps these by field name; renaming one loses stored values.
     */
    private String banner_id;
    private String edition_id;
    private String title;

    public String getBannerId() { return banner_id; }
    public String getEditionId() { return edition_id; }
    public String getTitle() { return title; }
}

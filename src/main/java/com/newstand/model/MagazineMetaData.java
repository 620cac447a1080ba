/*
 * Carries the magazine's server metadata as raw strings. The three offer fields stay as single
 * comma strings and are split again on every read.
 */
package com.newstand.model;

/**
 * The magazine's metadata as the server sends it. The subscription offers are position-matched
 * comma lists: product identifier, duration label and USD price.
 */
public class MagazineMetaData {
    protected String mag_id;
    protected String mag_name;
    protected String mag_description;
    /**
     * Protected rather than private, so getMagazineData can return the version that was stored
     * with the row.
     */
    protected String mag_meta_version_no;
    protected String is_special_issue_available;
    protected String is_article_available;
    protected String is_other_mag;
    protected String news_feed_id;
    protected String free_trial;
    protected String sub_identifiers;
    protected String sub_durations;
    protected String sub_prices;

    public String getMag_Name() { return mag_name; }
    public String getMag_Description() { return mag_description; }
    public String getIsSpecialIssueAvailable() { return is_special_issue_available; }
    public String getIsArticleAvailable() { return is_article_available; }
    public String getIsOtherMag() { return is_other_mag; }
    public String getNewsFeedId() { return news_feed_id; }
    public String getFreeTrial() { return free_trial; }
    /**
     * Index i of the three arrays describes one offer. For example, identifiers "a,b" with
     * durations "1 month,1 year" pair a with 1 month. The field must be non-null.
     */
    public String[] getSubIdentifiers() { return sub_identifiers.split(","); }
    public String[] getSubDurations() { return sub_durations.split(","); }
    public String[] getSubPrices() { return sub_prices.split(","); }
}

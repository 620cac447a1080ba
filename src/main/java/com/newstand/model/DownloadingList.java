package com.newstand.model;

/** A row of the downloading table: the edition being fetched and the url the service fetches. */
public class DownloadingList {
    /**
     * Filled by column name from downloading; position is not carried over.
     */
    private String edition_id;
    private String url;

    public String getEditionId() { return edition_id; }
    public String getUrl() { return url; }
}

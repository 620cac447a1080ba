package com.newstand.model;

/** One file format of an edition. path and bucketname are encrypted with the edition id. */
public class Formats {
    private String path;
    /**
     * is_sei marks an encrypted edition, whose file part and password come separately.
     */
    private String is_sei;
    private String issthree;
    private String bucketname;
    private String format_type;
    /**
     * Page count is kept as text and never parsed here.
     */
    private String number_pages;

    public String getPath() { return path; }
    public String getIs_sei() { return is_sei; }
    public String getIssthree() { return issthree; }
    public String getBucketname() { return bucketname; }
    public String getFormat_type() { return format_type; }
    public String getNumber_pages() { return number_pages; }
}

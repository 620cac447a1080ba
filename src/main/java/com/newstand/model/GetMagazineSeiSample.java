package com.newstand.model;

/** The file part and password that the server hands out for an encrypted (is_sei) edition. */
public class GetMagazineSeiSample {
    /**
     * fp and pw come as a pair; IsIssuePurchased carries the same two.
     */
    private String fp;
    private String pw;

    public String getFp() { return fp; }
    public String getPw() { return pw; }
}

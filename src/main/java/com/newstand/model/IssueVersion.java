package com.newstand.model;

import java.util.ArrayList;

/** One page of editions with the server's issue version. */
public class IssueVersion {
    private String mag_iss_ver;
    /**
     * Starts as an empty list, so a fresh instance holds no editions rather than null.
     */
    private ArrayList<Issues> edt_details = new ArrayList<Issues>();

    public String getMag_iss_ver() { return mag_iss_ver; }
    public ArrayList<Issues> getEdt_details() { return edt_details; }
}

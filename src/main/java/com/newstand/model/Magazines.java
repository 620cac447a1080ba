package com.newstand.model;

/** The magazine's DynamoDB record: metadata, issue and cover versions, latest and first edition dates. */
public class Magazines {
    private String mmv;
    private String miv;
    private String mcv;
    private String an_lid;
    private String an_fid;

    public String getMmv() { return mmv; }
    public String getMiv() { return miv; }
    public String getMcv() { return mcv; }
    /**
     * an_lid and an_fid are kept as strings; nothing here converts them to dates.
     */
    public String getAn_lid() { return an_lid; }
    public String getAn_fid() { return an_fid; }
}

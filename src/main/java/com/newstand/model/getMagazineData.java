package com.newstand.model;

/** The stored metadata row; its version is the one that was stored with it. */
public class getMagazineData extends MagazineMetaData {
    /**
     * Reads the inherited protected field, since MagazineMetaData has no getter for it.
     */
    public String getMag_Meta_Version_No_LDB() { return mag_meta_version_no; }
}

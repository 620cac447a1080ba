/*
 * Holds one edition as the server sends it, with its formats and a download percentage that starts
 * at "0" and is kept on the device. Its natural order puts the newest edition first.
 */
package com.newstand.model;

import java.util.ArrayList;

/** An edition. Sorting puts the newest (largest editionPublished) first. */
public class Issues implements Comparable<Issues> {
    private String editionId;
    private String editionName;
    private String editionPublished;
    private String editionPrice;
    private String editionDescription;
    private String downloadPercentage = "0";
    private ArrayList<Formats> formats = new ArrayList<Formats>();

    public String getEditionId() { return editionId; }
    public String getEditionName() { return editionName; }
    public String getEditionPublished() { return editionPublished; }
    public String getEditionPrice() { return editionPrice; }
    public String getEditionDescription() { return editionDescription; }
    public String getDownloadPercentage() { return downloadPercentage; }
    public void setDownnloadPercentage(String downloadPercentage) { this.downloadPercentage = downloadPercentage; }
    public ArrayList<Formats> getFormats() { return formats; }

    /**
     * True when the price text contains "free" or "Free" anywhere, so "Free issue" counts as free.
     * editionPrice must be set, or this throws.
     */
    public boolean isFree() {
        return editionPrice.contains("free") || editionPrice.contains("Free");
    }

    @Override
    public int compareTo(Issues other) {
        // Compares other to this, which reverses the numeric order. With this at 200 and other at
        // 100 the result is negative, so 200 sorts first. A non-numeric date throws
        // NumberFormatException.
        return Long.valueOf(other.editionPublished).compareTo(Long.valueOf(editionPublished));
    }
}

package com.newstand.model;

/** The server's answer to a download request: result "1" allowed, "0" or "-1" not. */
public class IsIssuePurchased {
    private String result;
    private String fp;
    private String pw;

    /**
     * The result is text, so compare it with equals("1"), not numerically.
     */
    public String getResult() { return result; }
    public String getFp() { return fp; }
    public String getPw() { return pw; }
}

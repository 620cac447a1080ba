package com.newstand.model;

/** The exchange row for a country: its currency, the rate from USD, and the divisor back to USD. */
public class Forex {
    private String currency_code;
    private String rate;
    private String dcr;

    /**
     * Rate and dcr stay the strings the server sent; nothing here parses them.
     */
    public String getCurrencyCode() { return currency_code; }
    public String getRate() { return rate; }
    public String getDcr() { return dcr; }
}

/*
 * Each key's string equals its field name; for example, isNewUser is "isNewUser".
 */
package com.newstand.utils;

/** Shared preference keys. */
public class Constants {
    public static final String registrationId = "registrationId";
    public static final String isNewUser = "isNewUser";
    public static final String referrer = "referrer";
}

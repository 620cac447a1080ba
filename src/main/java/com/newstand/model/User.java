package com.newstand.model;

/** A login answer. user_id and uuid come encrypted (Security.getD with an empty salt). */
public class User {
    private String user_id;
    private String uuid;
    private String email;
    private String is_publisher;
    private String country_code;
    private String message;

    /**
     * Returns the id still encrypted, as the server sent it; getUuid does the same.
     */
    public String getUserId() { return user_id; }
    public String getUuid() { return uuid; }
    public String getEmail() { return email; }
    public String getIsPublisher() { return is_publisher; }
    public String getCountryCode() { return country_code; }
    public String getMessage() { return message; }
}

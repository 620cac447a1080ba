/*
 * Holds the stored user. Sign-in state is judged from the user id alone, and a missing publisher
 * flag reads as "0".
 */
package com.newstand.model;

/** The stored user. An empty or "0" user id means nobody is signed in. */
public class UserDetails {
    private String user_id;
    private String uuid;
    private String email;
    private String is_publisher = "0";
    private String country_code;

    public String getUserID() { return user_id; }
    public void setUserID(String userID) { this.user_id = userID; }
    public String getUuID() { return uuid; }
    public String getEmail() { return email; }
    public String getIsPublisher() { return is_publisher == null ? "0" : is_publisher; }
    public String getCountry_Code() { return country_code; }

    /**
     * Null, "" and "0" all mean signed out. Any other id, such as "42", means signed in.
     */
    public boolean isLoggedIn() {
        return user_id != null && !user_id.equals("") && !user_id.equals("0");
    }
}

/*
 * Wraps JNCryptor's AES-256 format. getD base64-decodes its input and decrypts it with a password
 * made of the key from Values followed by the salt. getE encrypts with a caller-given key followed
 * by the salt, then base64-encodes the result. Both log any failure and return the empty string.
 */
package com.dci.evrorex.jncrypt;

import android.util.Base64;

import com.newstand.utils.Values;

import org.cryptonode.jncryptor.AES256JNCryptor;

/** RNCryptor (JNCryptor) text, base64 encoded, with the password key + salt. */
public class Security {

    /** Decrypts data; "" when it can't be read. */
    public static String getD(String data, String salt) {
        try {
            // The password is key + salt as one string, so text from getE only decrypts here when
            // the same key and salt pair is used.
            byte[] plain = new AES256JNCryptor().decryptData(Base64.decode(data, Base64.DEFAULT),
                    (Values.getInstance().jGetKeyA() + salt).toCharArray());
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getE(String data, String salt, String key) {
        try {
            byte[] cipher = new AES256JNCryptor().encryptData(data.getBytes("UTF-8"), (key + salt).toCharArray());
            // NO_WRAP gives one line with no breaks; the DEFAULT decoding in getD reads it either
            // way.
            return Base64.encodeToString(cipher, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

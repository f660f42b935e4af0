/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and can render bytes as lower-case hex.
 * The key and IV specs are built once per instance from the two constants as UTF-8 bytes, and
 * every encrypt call reuses them.
 */
package my.com.weltenia.Helper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding encryption of request payloads.
 */
public class MCrypt {

    // Placeholders, not real secrets: 16 bytes each (AES-128 key and CBC IV).
    static final String SECRET_KEY = "PLACEHOLDER_KEY1";
    static final String IV = "PLACEHOLDER_IV_1";

    IvParameterSpec ivSpec;
    SecretKeySpec keySpec;

    public MCrypt() {
        ivSpec = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
        keySpec = new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public byte[] encrypt(String text) throws Exception {
        // A new Cipher is made for each call, so calls share no cipher state.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // The output is the UTF-8 length rounded up to the next multiple of 16. A 16-byte input
        // gives 32 bytes, because padding always adds at least one byte.
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    // lower-case hex, two characters per byte
    public static String bytesToHex(byte[] data) {
        if(data == null) return null;

        // Sized at exactly two characters per byte; for example, the byte -1 is written as "ff".
        StringBuilder sb = new StringBuilder(data.length * 2);
        for(byte b : data){
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

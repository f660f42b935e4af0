/*
 * Checks an e-mail address against Android's EMAIL_ADDRESS pattern, rejecting null and blank input
 * first.
 */
package my.com.weltenia.PublicClassCall;

import android.util.Patterns;

public class EmailValidation {

    public boolean onCheckEmailValid(String email) {
        if(email == null || email.trim().isEmpty()) return false;
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}

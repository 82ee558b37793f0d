package com.ralsadex.settings.feedback;

import android.util.Patterns;

/**
 * Checks the contact entered with a feedback.
 */
public class EmailValidator {

    public static boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}

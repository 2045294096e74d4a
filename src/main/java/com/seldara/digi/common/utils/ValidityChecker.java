package com.seldara.digi.common.utils;

import java.util.regex.Pattern;

/**
 * Input checks shared by the registration, password-reset and profile forms.
 */
public class ValidityChecker {

    /**
     * local-part@domain with at least one dot in the domain and a top-level part of two or more
     * letters; the same shape Android's Patterns.EMAIL_ADDRESS accepts, kept free of the framework.
     */
    private static final Pattern EMAIL = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}"
                    + "@"
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
                    + "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})*"
                    + "\\.[a-zA-Z]{2,25}");

    private ValidityChecker() {
    }

    public static boolean isEmailValid(String email) {
        if (email == null) {
            return false;
        }
        return EMAIL.matcher(email).matches();
    }
}

package com.velrato.yammypremium.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsernameValidator {


        //Set the pattern string to allow only alphabetic characters with spaces and hyphens

        private Pattern pattern;

        //Declare matcher object to be assigned
        private Matcher matcher;


        //regex to allow only Unicode letters, whitespace and hyphens
        private static final String USERNAME_PATTERN = "^[\\p{L}\\s-]+$";

        public UsernameValidator() {
            pattern = Pattern.compile(USERNAME_PATTERN);
        }

        /**
         * Validate username with regular expression
         *
         * @param userName for validation
         * @return true valid username, false invalid username
         */
        public boolean validate(final String userName) {
            // userName must not be null. Trimming first means surrounding spaces do not count
            // toward the three-character minimum.
            String nick = userName.trim();
            if (nick.length() < 3) return false;

            // Inner spaces and hyphens pass, e.g. "Anna-Maria", but "ab" fails on length.
            matcher = pattern.matcher(nick.trim());
            return matcher.matches();

        }


    }

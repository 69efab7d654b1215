package com.zenritor.android.exception;

/** A failed call to the Experience API. */
public class ExperienceException extends Exception {

    public ExperienceException(String message) {
        super(message);
    }
}

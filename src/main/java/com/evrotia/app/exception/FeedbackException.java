package com.evrotia.app.exception;

/**
 * Carries the user's feedback text to the error reporter, which sends it as an exception.
 */
public class FeedbackException extends Exception {

    public FeedbackException(String message) {
        super(message);
    }
}

/*
 * Checked exception carrying only a message, handed to Exception.
 */
package com.velvonex.base.exception;

public class VelvonexException extends Exception {

    public VelvonexException(String message) {
        super(message);
    }
}

package com.velvonex.base.exception;

/**
 * Unchecked counterpart of VelvonexException, also carrying only a message.
 */
public class VelvonexRuntimeException extends RuntimeException {

    public VelvonexRuntimeException(String message) {
        super(message);
    }
}

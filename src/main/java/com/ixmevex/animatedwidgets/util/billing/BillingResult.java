/*
 * An immutable pair of response code and message. isSuccess is true only for RESULT_OK and
 * isFailure is its negation, so every negative helper code and every non-zero store code counts as
 * a failure.
 */
package com.ixmevex.animatedwidgets.util.billing;

/**
 * The outcome of a billing operation: the store's response code (0 is success) or one of the
 * helper's own negative codes, with a message.
 */
public final class BillingResult {
    private final int response;
    private final String message;

    BillingResult(final int response, final String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}

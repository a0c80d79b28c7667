/*
 * A checked exception whose message is the toString text of the failing BillingResult.
 */
package com.ixmevex.animatedwidgets.util.billing;

/**
 * Thrown when a query to the store fails.
 */
public final class BillingException extends Exception {

    BillingException(final BillingResult result) {
        super(result.toString());
    }
}

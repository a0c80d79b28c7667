package com.ixmevex.animatedwidgets.util.async;

/**
 * Executes background work and returns the result.
 *
 * @param <R> The type of the result.
 */
public interface Computation<R> {

    /**
     * Executes work in background.
     *
     * @return The result.
     */
    R execute();
}

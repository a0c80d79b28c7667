package com.ixmevex.animatedwidgets.util.async;

/**
 * Executes its underlying business logic without returning any value.
 */
public interface Action {

    /**
     * Executes work in background.
     */
    void execute();
}

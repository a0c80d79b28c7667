package com.ixmevex.animatedwidgets.util.async;

import com.ixmevex.animatedwidgets.common.fragments.BaseFragment;

/**
 * Callback invoked with the outcome of a background execution.
 *
 * @param <Param>       A generic for a parameter.
 * @param <Fragment>    A generic for parent fragment
 */
public interface Callback<Param, Fragment extends BaseFragment> {

    /**
     * Executes callback.
     * @param param   result
     * @param parent the parent fragment
     */
    void execute(Param param, Fragment parent);
}

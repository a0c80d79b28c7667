package com.ixmevex.animatedwidgets.util.async;

import com.ixmevex.animatedwidgets.common.fragments.BaseFragment;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

/**
 * Executes tasks in background.
 *
 * @param <Result>  A generic for the result of the task
 * @param <Fragment>  A generic for a BaseFragment
 */
public final class FragmentTask<Result, Fragment extends BaseFragment> {

    private final Fragment fragment;
    final Computation<Result> computation;
    final Callback<Result, Fragment> successCallback;
    final Callback<Exception, Fragment> errorCallback;

    /**
     * Builder class.
     *
     * @param <ParentFragment>  A generic for a {@link com.ixmevex.animatedwidgets.common.fragments.BaseFragment}
     * @param <Result>          A generic for the result of the task.
     */
    public final static class Builder<ParentFragment extends BaseFragment, Result>{

        final Computation<Result> computation;
        final ParentFragment fragment;

        Callback<Result, ParentFragment> successCallback;
        Callback<Exception, ParentFragment> errorCallback;

        public Builder(ParentFragment fragment, Computation<Result> computation){

            Validation.validateNotNull(computation);
            Validation.validateNotNull(fragment);

            this.computation = computation;
            this.fragment = fragment;
        }

        /**
         * The callback must not be null; to run the computation without success handling, do not
         * call onSuccess.
         */
        public final Builder onSuccess(Callback<Result, ParentFragment> callback){
            Validation.validateNotNull(callback);
            successCallback = callback;
            return this;
        }

        /**
         * onSuccess is optional; a missing callback is skipped when the task completes.
         */
        public final FragmentTask build(){
            return new FragmentTask<>(this);
        }
    }

    private FragmentTask(Builder<Fragment, Result> builder){

        Validation.validateNotNull(builder);

        this.fragment = builder.fragment;
        this.computation = builder.computation;
        this.successCallback = builder.successCallback;
        this.errorCallback = builder.errorCallback;
    }

    /**
     * Executes everything in a background thread.
     */
    public final void execute() {
        // Callbacks get the parent fragment as fetched at completion; if it is detached by then,
        // getParentFragment throws and BackgroundTask drops the outcome.
        new BackgroundTask<Result, Fragment>(fragment) {
            @Override
            public final Result executeInBackground() {
                return computation.execute();
            }

            /**
             * @inheritDoc.
             */
            @Override
            protected final void onError(final Exception exception) {
                // With no error callback, the default onError shows the generic error.
                if(errorCallback != null){
                    errorCallback.execute(exception, getParentFragment());
                } else {
                    super.onError(exception);
                }
            }

            /**
             * @inheritDoc.
             */
            @Override
            public final void onSuccess(final Result result) {
               if(successCallback != null){
                   successCallback.execute(result, getParentFragment());
               }
            }
        }.execute();
    }
}

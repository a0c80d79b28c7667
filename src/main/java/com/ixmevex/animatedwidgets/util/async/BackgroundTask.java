package com.ixmevex.animatedwidgets.util.async;

import android.os.AsyncTask;

import com.ixmevex.animatedwidgets.common.fragments.BaseFragment;
import com.ixmevex.animatedwidgets.util.Validators.Validation;
import com.ixmevex.animatedwidgets.util.exception.FragmentDetachedException;

import java.lang.ref.WeakReference;

/**
 * Executes tasks in background.
 *
 * @param <Result>          A generic for the result of the task
 * @param <Fragment>  A generic for a BaseFragment
 */
public abstract class BackgroundTask<Result, Fragment extends BaseFragment> {

    /**
     * A weak reference to a parent fragment. This is to avoid memory leaks.
     */
    final WeakReference<Fragment> fragmentRef;

    /**
     * Constructor.
     *
     * @param fragment The fragment.
     */
    public BackgroundTask(Fragment fragment){
        Validation.validateNotNull(fragment);
        // Only a weak reference is kept so a pending task does not keep a destroyed fragment
        // alive.
        this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Executes everything in a background thread.
     */
    public void execute() {
        // A new AsyncTask is created on each call because one AsyncTask instance can be executed
        // only once; calling execute twice runs the work twice.
        new TaskRunner().execute();
    }

    /**
     * Executes task in background.
     *
     * @return The result.
     */
    protected abstract Result executeInBackground();

    /**
     * Retrieves the parent fragment.
     * If the parent does not exist (i.e device rotation) an exception is thrown and should be catch
     * by the onPostExecute method from the inner class TaskRunner.
     *
     * @return A fragment.
     */
    public Fragment getParentFragment(){
        // Throws FragmentDetachedException both when the fragment was collected and when it is no
        // longer attached, so callers never receive null.
        Fragment fragment = getReference(fragmentRef);
        if(!fragment.isAttachedToParent()){
            throw new FragmentDetachedException("The fragment is not attached to the activity.");
        }
        return fragment;
    }

    /**
     * Validates and obtains a reference.
     *
     * If the parent does not exist (i.e device rotation) an exception is thrown and should be catch
     * by the onPostExecute method from the inner class TaskRunner.
     *
     * @param reference         A reference to validate.
     * @param <R>               A generic type.
     * @return                  A reference.
     */
    public <R> R getReference(WeakReference<R> reference){
        R obj = reference.get();
        if (obj == null){
            throw new FragmentDetachedException("The weak reference was disposed.");
        }
        return obj;
    }

    /**
     * It handles any error occurred during the execution. By default it invokes
     * {@link com.ixmevex.animatedwidgets.common.fragments.BaseFragment#showGenericError} on the current parent view.
     *
     * @param exception Exception thrown by executeInBackground
     */
    protected void onError(final Exception exception) {
        // May throw FragmentDetachedException, which onPostExecute catches so no error is shown
        // for a detached fragment.
        Fragment parentFragment = getParentFragment();
        parentFragment.showGenericError();
    }

    /**
     * Called once {@link #executeInBackground()} complete its execution.
     *
     * @param result  The result of the computation.
     */
    protected abstract void onSuccess(Result result);

    /**
     * Executes asynchronous heavy work or actions.
     *
     */
    private final class TaskRunner extends AsyncTask<Void, Void, AsyncResult<Result>> {

        /**
         * Execute the asynchronous task.
         *
         * @param params An array of {@link Void}
         * @return The result from the background task or an exception, or null if the fragment is detached.
         */
        @Override
        protected final AsyncResult<Result> doInBackground(Void... params) {
            // Stays null when the fragment is gone or detached, which tells onPostExecute to do
            // nothing.
            AsyncResult<Result> asyncResult = null;
            try {
                //By doing this we ensure that we try to work every time that there is a parent fragment
                Fragment fragment = getReference(fragmentRef);
                // The work is skipped entirely when the fragment is no longer attached.
                if(fragment.isAttachedToParent()){
                    Result defaultResult = executeInBackground();
                    asyncResult = new AsyncResult<>(defaultResult, null);
                }

            } catch(FragmentDetachedException exception){
                //We must ignore errors when the fragment is being detached and we try to access it,
                //for instance when we rotate the device.
                //We should not show any dialog.
            } catch(Exception generalException){
                // Any other exception is carried back to the UI thread instead of being lost on
                // the worker thread.
                asyncResult = new AsyncResult<>(null, generalException);
            }
            return asyncResult;
        }

        /**
         * Dispatches the result of the background task to {@link #onError(Exception)} or
         * {@link #onSuccess(Object)}.
         *
         * @param asyncResult The result of the background task.
         */
        @Override
        protected final void onPostExecute(AsyncResult<Result> asyncResult) {

            super.onPostExecute(asyncResult);
            // A FragmentDetachedException thrown from onError or onSuccess, e.g. by
            // getParentFragment, is swallowed here as well.
            try{
                // Null means the work was skipped for a detached fragment; neither callback runs.
                if(asyncResult != null){
                    //By doing this we ensure that we try to work every time that there is a parent fragment
                    getReference(fragmentRef);
                    if(asyncResult.hasFailed()){
                        onError(asyncResult.getException());
                    } else {
                        onSuccess(asyncResult.getResult());
                    }
                }
            }catch(FragmentDetachedException exception){
                //We must ignore errors when the fragment is being detached and we try to access it,
                //for instance when we rotate the device.
                //We should not show any dialog.
            }
        }
    }
}

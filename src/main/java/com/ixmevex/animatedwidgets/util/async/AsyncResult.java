package com.ixmevex.animatedwidgets.util.async;

import com.ixmevex.animatedwidgets.util.Validators.Validation;

/**
 * Wraps the outcome of a computation executed in a background thread. The outcome of the
 * computation could be a value or an exception.
 */
public class AsyncResult<R> {

    private static final String tag = AsyncResult.class.getSimpleName();

    /**
     * Failure is decided only by exception being non-null; a successful result may itself be null.
     */
    private final Exception exception;
    private final R result;

    /**
     * Constructor. Creates an AsyncResult wrapping an exception.
     * @param exception AsyncResult contains this exception
     */
    private AsyncResult(Exception exception){
        this.result = null;
        this.exception = exception;
    }

    /**
     * Constructor. Creates an AsyncResult wrapping a result.
     * @param result AsyncResult contains this result
     */
    private AsyncResult(R result){
        this.result = result;
        this.exception = null;
    }

    /**
     * Constructor.
     * @param result AsyncResult result
     * @param exception AsyncResult exception
     */
    public AsyncResult(R result, Exception exception){
        // Any combination is accepted; if both are set, hasFailed is true and getResult still
        // returns the result.
        this.result = result;
        this.exception = exception;
    }

    /**
     * Creates a failure result.
     * @param exceptionResult Exception that caused the failure
     * @param <R> type of object that would be returned by the computation in case of success
     * @return AsyncResult wrapping exceptionResult
     */
    public static  <R> AsyncResult<R> createFailureResult(Exception exceptionResult){
        // A null exception would make the result count as a success, so it is rejected.
        Validation.validateNotNull(exceptionResult);
        return new AsyncResult<>(exceptionResult);
    }

    /**
     * Creates a success result.
     * @param result object returned by the computation
     * @param <R> type of object that would be returned by the computation in case of success
     * @return AsyncResult wrapping result
     */
    public static  <R> AsyncResult<R> createSuccessResult(R result){
        // Null is allowed here and still counts as success.
        return new AsyncResult<>(result);
    }

    /**
     * Gets the exception.
     *
     * @return An exception, or null if the computation did not fail.
     */
    public Exception getException(){
        return this.exception;
    }

    /**
     * Gets the result.
     *
     * @return A result, or null if none was set.
     */
    public R getResult(){
        return result;
    }

    /**
     * Returns TRUE if the computation that produced this result threw an exception.
     *
     * @return TRUE if the computation that produced this result threw an exception.
     */
    public boolean hasFailed() {
        return exception != null;
    }
}

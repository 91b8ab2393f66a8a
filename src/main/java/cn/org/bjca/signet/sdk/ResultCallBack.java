/*
 * Declares the single callback through which a job hands its typed result back to the caller.
 */
package cn.org.bjca.signet.sdk;

/**
 * The caller's callback for the jobs that take one (the bound devices): the job's result.
 */
public interface ResultCallBack<T> {

    void onResult(T result);
}

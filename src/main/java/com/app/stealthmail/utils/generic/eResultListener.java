/*
 * Receives the finished task together with its result value.
 */
package com.app.stealthmail.utils.generic;

public interface eResultListener<eResultType> {

    void OnResult(eAsyncTask<?, ?, eResultType> oAsyncTask, eResultType lWait);

}

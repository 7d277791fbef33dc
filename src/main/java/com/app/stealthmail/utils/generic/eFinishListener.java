/*
 * One listener for both outcomes; the task registers it as both its cancel and its result
 * listener.
 */
package com.app.stealthmail.utils.generic;

public interface eFinishListener<eResultType> extends
        eCancelListener,
        eResultListener<eResultType>
{

}

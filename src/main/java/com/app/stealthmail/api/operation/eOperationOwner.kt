/*
 * Receives an eOperation's completion or failure callback, with the operation itself.
 */
package com.app.stealthmail.api.operation

interface eOperationOwner {
    fun OnOperationFail(_operation: eOperation)
    fun OnOperationComplete(_operation: eOperation)
}

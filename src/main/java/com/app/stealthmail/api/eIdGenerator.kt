/*
 * Hands out sequential Int ids, the first being 0, by pre-incrementing from -1.
 */
package com.app.stealthmail.api

import kotlin.jvm.JvmStatic

object eIdGenerator {
    private var idGenerator = -1

    @JvmStatic
    fun Generate(): Int {
        return ++idGenerator
    }
}

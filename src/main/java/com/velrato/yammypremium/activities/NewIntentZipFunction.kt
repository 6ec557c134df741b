/*
 * Pairs two RxJava emissions, cast to ModelSimpleResponse, as Pair(t1, t2); an argument of another
 * type throws ClassCastException, with t2 checked first.
 */
package com.velrato.yammypremium.activities

import com.velrato.yammypremium.models.ModelSimpleResponse
import io.reactivex.functions.BiFunction

class NewIntentZipFunction<T1, T2, R> : BiFunction<Any?, Any?, Any?> {
    override fun apply(t1: Any, t2: Any): Any {
        val modelSimpleResponse1 = t2 as ModelSimpleResponse<*>
        val modelSimpleResponse = t1 as ModelSimpleResponse<*>
        return Pair(modelSimpleResponse, modelSimpleResponse1)
    }
}

/*
 * Writes the picked Titleable's id into a shared LongRef, overwriting any earlier pick.
 */
package com.velrato.yammypremium.fragments.home

import com.velrato.yammypremium.models.dictionary.Titleable
import kotlin.jvm.internal.Ref

internal class AnswerSelectionHandler(
    private val answer: Ref.LongRef
) : (Titleable) -> Unit {
    override fun invoke(it: Titleable) {
        answer.element = it.id
    }
}

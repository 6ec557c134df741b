/*
 * Stores the id of the picked Titleable in a shared LongRef, so other code holding that ref can
 * read the last selection.
 */
package com.velrato.yammypremium.fragments

import com.velrato.yammypremium.models.dictionary.Titleable
import kotlin.jvm.internal.Ref

internal class AnswerSelectionHandler(private val answer: Ref.LongRef) : Function1<Titleable, Unit> {
    override fun invoke(it: Titleable) {
        answer.element = it.getId()
    }
}

package com.velrato.yammypremium.models.dictionary

/**
 * Shared id-and-title contract that lets dictionary models be handled interchangeably.
 */
interface Titleable {
    fun getTitle(): String?
    fun getId(): Long
    fun setTitle(title: String?)
    fun setId(id: Long)
}

package com.velrato.yammypremium.models

/**
 * Match Dialog Data model class
 */
data class MatchDialogData(
    var userId: Long,
    var usName: String,
    var usImage: String,
    var prCount: String,
    var firstAssoc: String,
    var secondAssoc: String,
    var thirdAssoc: String
)

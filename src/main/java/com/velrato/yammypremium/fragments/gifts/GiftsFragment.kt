package com.velrato.yammypremium.fragments.gifts

/**
 * Top-level, so code in this package reads it without a class qualifier.
 */
val CLICK_TIME_INTERVAL: Long = 1000

/*
 * Declares three package-level integer constants, PROFILE, FACES and MESSAGE, valued 0 to 2.
 */
package com.velrato.yammypremium.fragments.gifts

const val PROFILE = 0
const val FACES = 1
const val MESSAGE = 2

/*
 * Access states of a private profile, each carrying an integer code v.
 */
package com.velrato.yammypremium.util

enum class PrivateProfileStates(val v: Int) {
    ForbiddenRequestRequired(0),
    ForbiddenYaMaxRequired(1),
    Available(2)
}

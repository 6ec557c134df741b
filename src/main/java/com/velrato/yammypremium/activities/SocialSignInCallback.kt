/*
 * Bundles the registration activity with a sign-in type string for handler classes.
 */
package com.velrato.yammypremium.activities

internal class SocialSignInCallback(val activity: RegistrationActivity, val type: String) {
}

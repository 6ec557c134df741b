package com.velrato.yammypremium.new_fragments

import com.velrato.yammypremium.fragments.login.ResetPasswordNewFragment

/**
 * The password reset by user name (Recover, RecoverAllowed, RecoverChangePassword) that
 * RegistrationFragment's "forgot" links and AccountFragment open.
 */
typealias ResetFragment = ResetPasswordNewFragment

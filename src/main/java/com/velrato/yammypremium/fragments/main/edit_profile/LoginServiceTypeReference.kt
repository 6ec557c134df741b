/*
 * Subclasses Kodein's TypeReference so that the generic type LoginService is fixed at runtime for
 * lookups. The file-level suppressions silence Kotlin visibility errors on that supertype.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
package com.velrato.yammypremium.fragments.main.edit_profile

import com.github.salomonbrys.kodein.TypeReference
import com.velrato.yammypremium.network.LoginService

internal class LoginServiceTypeReference : TypeReference<LoginService>()

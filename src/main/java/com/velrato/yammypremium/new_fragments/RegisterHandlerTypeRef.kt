/*
 * Captures RegisterHandler as a Kodein TypeReference; the file-level suppressions allow extending
 * that otherwise inaccessible supertype.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.velrato.yammypremium.new_fragments

import com.github.salomonbrys.kodein.TypeReference
import com.velrato.yammypremium.helper.RegisterHandler

class RegisterHandlerTypeRef : TypeReference<RegisterHandler>()

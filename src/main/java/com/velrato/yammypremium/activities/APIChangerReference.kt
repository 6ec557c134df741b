/*
 * Captures APIChanger as a Kodein type token by subclassing TypeReference, for type-keyed
 * injection lookups.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.velrato.yammypremium.activities

import com.github.salomonbrys.kodein.TypeReference
import com.velrato.yammypremium.util.APIChanger

class APIChangerReference : TypeReference<APIChanger>()

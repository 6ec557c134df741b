/*
 * A concrete LoginService type token that StickerGroupAdapter passes to Kodein when it resolves
 * the service on each bind.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")
package com.velrato.yammypremium.adapters

import com.github.salomonbrys.kodein.TypeReference
import com.velrato.yammypremium.network.LoginService

class StickerGroupAdapterLoginServiceRef : TypeReference<LoginService>()

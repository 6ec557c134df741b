/*
 * Kodein TypeReference subclass that captures the YammyService type; the suppressions permit
 * extending the library's base class.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.velrato.yammypremium.adapters.activity_line

import com.github.salomonbrys.kodein.TypeReference
import com.velrato.yammypremium.network.YammyService

class ActivityLineObjectAdapterYammyServiceReference: TypeReference<YammyService>()

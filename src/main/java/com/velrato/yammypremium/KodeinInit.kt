/*
 * Registers the app-wide services as lazy singletons. APIUtils is bound as APIChanger, and each
 * Retrofit service is built against the address it reports when that service is first requested.
 * LoginService and RegisterHandler take other bindings through instance(), with the types inferred
 * from their constructors. Because every binding is a singleton resolved on first use, the order
 * of the bind calls does not matter; a binding only has to exist by the time something asks for
 * it.
 */
package com.velrato.yammypremium

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.singleton
import com.velrato.yammypremium.helper.DictionaryHelper
import com.velrato.yammypremium.helper.PaymentHelper
import com.velrato.yammypremium.helper.RegisterHandler
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.RetrofitFactory
import com.velrato.yammypremium.network.YammyPublicService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.network.YammyService2
import com.velrato.yammypremium.network.quick_pay.QuickPayRepo
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.APIUtils

/**
 * The application's Kodein bindings. Every service is a singleton built on first use against the
 * API address stored at that moment; ApiChangerDialogFragment restarts the process after a change.
 */
fun Kodein.Builder.kodeinInit(app: App) {
    bind<APIChanger>() with singleton { APIUtils(app) }
    bind<YammyPublicService>() with singleton {
        // The login-time Retrofit carries no authorization, unlike the two services below. It is
        // built from the address read at first use.
        RetrofitFactory.getForLogin(instance<APIChanger>().getCurrentApi()).create(YammyPublicService::class.java)
    }
    // Both instance() calls are resolved by the parameter types of LoginService's constructor.
    bind<LoginService>() with singleton { LoginService(app, instance(), instance()) }
    bind<YammyService>() with singleton {
        // YammyService and YammyService2 each get their own authorized Retrofit instance, built
        // with the same arguments.
        RetrofitFactory.getAuthorized(instance<APIChanger>().getCurrentApi(), instance(), app).create(YammyService::class.java)
    }
    bind<YammyService2>() with singleton {
        RetrofitFactory.getAuthorized(instance<APIChanger>().getCurrentApi(), instance(), app).create(YammyService2::class.java)
    }
    bind<DictionaryHelper>() with singleton { DictionaryHelper() }
    bind<RegisterHandler>() with singleton { RegisterHandler(instance(), app, instance()) }
    // This repository uses RetrofitFactory.quickPayService() and does not depend on the APIChanger
    // address.
    bind<PaymentHelper>() with singleton { PaymentHelper(QuickPayRepo(RetrofitFactory.quickPayService())) }
}

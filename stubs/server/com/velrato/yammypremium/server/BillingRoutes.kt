// Part of the backend stand-in (see YammyServer): the service and gift dictionaries with prices,
// balances and active services, promo codes, the purchase receipt, and a stand-in for the card
// processor's API (QuickPay: create a payment, its payment link, its state, capture), which the
// app reaches through its quickpay_api setting. A card payment is never accepted by itself: only
// a test's own call (payCard, the cardholder paying on the payment page) accepts it. There is no
// store here, so a store receipt is always refused.
package com.velrato.yammypremium.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

private fun item(vararg fields: Pair<String, Any?>) = JsonObject().apply {
    for ((k, v) in fields) when (v) {
        is Number -> addProperty(k, v)
        is Boolean -> addProperty(k, v)
        else -> addProperty(k, v?.toString())
    }
}

/**
 * The paid services, in the server's order: 0 YaMax for a month, 3 YaMax for a week. PriceFormatted
 * is the whole price, as YaStarDialog reads it (a number it pays with).
 */
val serviceList = listOf(
    item("Id" to 1, "ServiceId" to 1, "SystemCode" to "yamax", "Title" to "YaMax", "TitleLocalized" to "YaMax for a month",
        "DescriptionLocalized" to "Unlimited chats, likes and private profiles", "Price" to 999, "PriceFormatted" to "999",
        "ProductIdAndroid" to "com.yammydating.services.yamax.monthstandart", "IsPopular" to true, "Autoprolongate" to true),
    item("Id" to 2, "ServiceId" to 2, "SystemCode" to "invisibility", "Title" to "Invisibility", "TitleLocalized" to "Invisibility",
        "DescriptionLocalized" to "Visit profiles unseen", "Price" to 199, "PriceFormatted" to "199",
        "ProductIdAndroid" to "com.yammydating.services.invisibility"),
    item("Id" to 3, "ServiceId" to 3, "SystemCode" to "translator", "Title" to "Translator", "TitleLocalized" to "Chat translator",
        "DescriptionLocalized" to "Messages translated into your language", "Price" to 299, "PriceFormatted" to "299",
        "ProductIdAndroid" to "com.yammydating.services.translator.discount"),
    item("Id" to 4, "ServiceId" to 4, "SystemCode" to "yamax", "Title" to "YaMax", "TitleLocalized" to "YaMax for a week",
        "DescriptionLocalized" to "Unlimited chats, likes and private profiles", "Price" to 379, "PriceFormatted" to "379",
        "ProductIdAndroid" to "com.yammydating.services.yamax.weekly", "Autoprolongate" to true),
    item("Id" to 5, "ServiceId" to 5, "SystemCode" to "yastar", "Title" to "YaStar", "TitleLocalized" to "YaStar",
        "DescriptionLocalized" to "Your profile first in search for a day", "Price" to 99, "PriceFormatted" to "99",
        "ProductIdAndroid" to "com.yammydating.services.yastar"))

/** The gift dictionary: credit packs are Type 1 (Credits: what a pack adds to the balance). */
val giftList = listOf(
    item("Id" to 11, "Type" to 1, "Title" to "100 credits", "Description" to "Affordable", "Price" to 149, "Credits" to 100,
        "ProductId" to "com.yammydating.coins.affordable"),
    item("Id" to 12, "Type" to 1, "Title" to "300 credits", "Description" to "Simple", "Price" to 349, "Credits" to 300,
        "ProductId" to "com.yammydating.coins.simple", "IsPopular" to true),
    item("Id" to 13, "Type" to 1, "Title" to "1000 credits", "Description" to "Profit", "Price" to 899, "Credits" to 1000,
        "ProductId" to "com.yammydating.coins.profit"))

private const val TRIAL_PRICE = "0 RUB"

private val paymentIds = AtomicInteger(5000)

private fun YammyServer.Account.flag(name: String) = profile.get(name)?.takeIf { !it.isJsonNull }?.asBoolean == true

private fun YammyServer.Account.activeServiceIds(): Set<Int> =
    (profile.get("Services") as? JsonArray)?.map { it.asJsonObject.get("Id").asInt }?.toSet() ?: emptySet()

/** Grants what productId buys (a receipt the processor confirmed): YaMax, a service, or credits. */
private fun YammyServer.Account.grant(productId: String) {
    serviceList.firstOrNull { it.get("ProductIdAndroid").asString == productId }?.let { service ->
        if (service.get("SystemCode").asString == "yamax") {
            profile.addProperty("IsYaMaxEnabled", true)
            profile.addProperty("YaMaxEnabledServiceId", service.get("Id").asLong)
            profile.addProperty("IsYaMaxTrialAllowed", false)
            profile.addProperty("IsYaMaxAutoprolongates", true)
        } else if (service.get("Id").asInt !in activeServiceIds()) {
            val services = profile.get("Services") as? JsonArray ?: JsonArray().also { profile.add("Services", it) }
            services.add(service.deepCopy().apply { addProperty("IsActive", true) })
        }
    }
    giftList.firstOrNull { it.get("ProductId").asString == productId }?.let { pack ->
        val balance = profile.get("Balance")?.takeIf { !it.isJsonNull }?.asFloat ?: 0f
        profile.addProperty("Balance", balance + pack.get("Credits").asInt)
    }
}

/** The product's price in the processor's minor units (kopecks), or null for an unknown product. */
private fun priceOf(productId: String): Int? =
    (serviceList.firstOrNull { it.get("ProductIdAndroid").asString == productId } ?: giftList.firstOrNull { it.get("ProductId").asString == productId })
        ?.get("Price")?.asInt?.times(100)

/** The cardholder pays on the payment page of payment id (what a test does in the user's place). */
fun YammyServer.payCard(id: Int) {
    val payment = payments[id] ?: error("No payment $id")
    payment.addProperty("state", "new")
    payment.addProperty("accepted", true)
    payment.add("metadata", item("hash" to UUID.randomUUID().toString(), "country" to "RUS", "last4" to "4242"))
}

fun YammyServer.billingRoutes() {
    route("api/Dictionaries/GetServiceList") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val active = me.activeServiceIds()
        ok(JsonArray().apply {
            for (service in serviceList) add(service.deepCopy().apply {
                val id = get("Id").asInt
                addProperty("IsActive", if (get("SystemCode").asString == "yamax")
                    me.flag("IsYaMaxEnabled") && me.profile.get("YaMaxEnabledServiceId")?.asInt == id else id in active)
                addProperty("IsTiralAvailable", get("SystemCode").asString == "yamax" && me.flag("IsYaMaxTrialAllowed"))
            })
        })
    }
    route("api/Dictionaries/GetGiftList") { call ->
        account(call) ?: return@route fail(401, "Not signed in")
        ok(JsonArray().apply { (presentList + giftList).filter { it.get("Type").asInt == call.int("Type") }.forEach { add(it) } })
    }
    route("api/Services/Prices") { call ->
        account(call) ?: return@route fail(401, "Not signed in")
        fun rub(item: JsonObject) = "${item.get("Price").asInt} RUB"
        val week = rub(serviceList[3])
        val month = rub(serviceList[0])
        if (call.int("v") == 2) ok(JsonObject().apply {
            addProperty("com.yammydating.services.yamax.weekly", week)
            addProperty("com.yammydating.services.yamax.discount", month)
            addProperty("com.yammydating.services.yamax.trial", TRIAL_PRICE)
            addProperty("com.yammydating.services.translator.discount", rub(serviceList[2]))
            addProperty("invisibility", rub(serviceList[1]))
            for (pack in giftList) addProperty(pack.get("ProductId").asString, rub(pack))
        }) else ok(item("YaMaxShort" to week, "YaMaxLong" to month, "YaMaxOld" to TRIAL_PRICE))
    }
    route("api/Services/Promo") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        // A code the server knows adds its credits once; any other is refused.
        val credits = promoCodes.remove(call.str("Code") ?: "") ?: return@route fail(400, "This promo code is not valid")
        me.profile.addProperty("Balance", (me.profile.get("Balance")?.takeIf { !it.isJsonNull }?.asFloat ?: 0f) + credits)
        ok(true)
    }
    route("api/Billing/GoogleReceipt") { call ->
        val me = account(call) ?: return@route fail(401, "Not signed in")
        val productId = call.str("ProductId") ?: ""
        // The receipt is checked with the processor: a captured card payment whose hash and order
        // match, for the product's price, not used before. No store exists here to ask.
        val payment = payments.values.firstOrNull {
            (it.get("metadata") as? JsonObject)?.get("hash")?.asString == call.str("PurchaseToken") &&
                it.get("order_id").asString == call.str("OrderId")
        }
        when {
            payment == null || payment.get("state").asString != "processed" -> fail(540, "The purchase could not be verified")
            payment.has("receipt_for") -> fail(541, "This purchase was already used")
            priceOf(productId) == null || priceOf(productId) != payment.get("amount")?.asInt -> fail(542, "The payment does not match the product")
            else -> {
                payment.addProperty("receipt_for", me.id)
                me.grant(productId)
                ok(true)
            }
        }
    }

    // The card processor's API (QuickPay) stand-in: its replies carry no envelope.
    route("payments") { call ->
        val orderId = call.str("order_id") ?: ""
        if (orderId.isEmpty() || payments.values.any { it.get("order_id").asString == orderId })
            return@route raw(item("error_code" to "400", "message" to "Validation error"))
        val id = paymentIds.incrementAndGet()
        val payment = item("id" to id, "order_id" to orderId, "currency" to (call.str("currency") ?: ""), "state" to "initial",
            "accepted" to false, "test_mode" to true)
        payments[id] = payment
        route("payments/$id/link") { link ->
            payment.addProperty("amount", link.int("amount"))
            payment.addProperty("continue_url", link.str("continue_url"))
            payment.addProperty("cancel_url", link.str("cancel_url"))
            val base = link.request.requestUrl!!.resolve("/")!!.toString()
            raw(item("url" to "${base}quickpay/pay/$id"))
        }
        route("payments/$id") { raw(payment) }
        route("payments/$id/capture") { capture ->
            when {
                !payment.get("accepted").asBoolean -> raw(item("error_code" to "400", "message" to "The payment is not authorized"))
                capture.int("amount") != payment.get("amount")?.asInt -> raw(item("error_code" to "400", "message" to "The amount differs from the authorized one"))
                else -> { payment.addProperty("state", "processed"); raw(payment) }
            }
        }
        raw(payment)
    }
}

/*
 * Collects shared UI and data helpers: a full-screen location-search dialog, profile gender
 * checks, fragment tag lookup, transliteration, price fetching and profile decoding. In the search
 * dialog, each keystroke in getLocationWithAPI calls getLocationByQuery. That function stores its
 * Retrofit call in globalCall, cancelling the previous one, then hands results back to fill
 * LocationNamesAdapter. The price helpers subscribe on a new thread and deliver to their callback
 * on the Android main thread. The extension forms at the end forward their receiver as the first
 * argument of the plain functions.
 */
package com.velrato.yammypremium.util

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.Constants
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.LocationNamesAdapter
import com.velrato.yammypremium.models.Prices
import com.velrato.yammypremium.models.PricesV2
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.network.IpService.LocationQueryResult
import com.velrato.yammypremium.network.IpService.SearchLocationService
import com.velrato.yammypremium.network.IpService.searchLocationUrl
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.network.YammyService2

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlin.text.Charsets
import kotlin.text.Regex
import kotlin.text.RegexOption

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the single location request in flight; only getLocationByQuery reads or replaces it.
 */
var globalCall: Call<List<LocationQueryResult>>? = null

/**
 * Reflectively calls getInputMethodWindowVisibleHeight and treats any height above zero as
 * visible; context must be non-null, because casting null to InputMethodManager throws.
 */
fun isKeyboardVisible(context: Context?): Boolean {
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val method = InputMethodManager::class.java.getMethod("getInputMethodWindowVisibleHeight")
    return method.invoke(imm) as Int > 0
}

fun resources(holder: RecyclerView.ViewHolder): Resources = holder.itemView.resources

fun changeFontInTextView(view: TextView) {
    view.typeface = App.fontNormal
}

/**
 * Turns the given dialog into the location picker: the window is sized to the display's pixel
 * dimensions, and tapping a row in LocationNamesAdapter passes that result to callBack; context
 * must be non-null because of the !! call.
 */
fun getLocationWithAPI(dialog: Dialog, context: Context?, callBack: (LocationQueryResult) -> Unit) {
    val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    val size = Point()
    display.getSize(size)
    // Android requires requestWindowFeature before setContentView, so this order must stay.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setCancelable(true)
    dialog.setContentView(R.layout.dialog_get_location)
    dialog.window?.setBackgroundDrawableResource(R.color.transparent)
    dialog.window?.setLayout(size.x, size.y)
    val editText: EditText = dialog.findViewById(R.id.editText)
    val textView: TextView = dialog.findViewById(R.id.textView4)
    val progressBar: ProgressBar = dialog.findViewById(R.id.progressBar3)
    changeFontInTextView(textView)
    val recyclerView: RecyclerView = dialog.findViewById(com.velrato.yammydating.R.id.choose_variants)
    val frame: View = dialog.findViewById(com.velrato.yammydating.R.id.view)
    // Starts empty; updateData later swaps in each query's results.
    val ln_adap = LocationNamesAdapter(listOf(), callBack)
    recyclerView.adapter = ln_adap
    recyclerView.layoutManager = LinearLayoutManager(context)

    // Tapping the frame view closes the picker.
    frame.setOnClickListener {
        dialog.dismiss()
    }

    editText.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Every text change fires a new search; because getLocationByQuery cancels the previous
        // call, a slow earlier query cannot later overwrite the list.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            getLocationByQuery(s, callbackBefore = {
                progressBar.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            }, callBackAfter = { locations ->

                if (locations != null && locations.isNotEmpty()) {

                    // Log the first match
                    val result = locations[0]
                    Log.d("UTILS_IMP", result.display_name)

                    // Successful results swap the spinner for the list.
                    progressBar.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE

                    ln_adap.updateData(locations)

                } else {
                    // On null or empty results the list stays GONE, as callbackBefore left it, and
                    // its data is cleared.
                    progressBar.visibility = View.GONE
                    ln_adap.updateData(listOf())
                }

            })

        }
    })

    dialog.show()
}

/**
 * Builds a new Retrofit client on each call; a null query becomes the string "null" through
 * toString.
 */
fun getLocationByQuery(query: CharSequence?, callbackBefore: () -> Unit, callBackAfter: (List<LocationQueryResult>?) -> Unit) {
    val retrofitAPI = Retrofit.Builder().baseUrl(searchLocationUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(SearchLocationService::class.java)

    val locCall = retrofitAPI.searchLocation(query.toString())

    // Only the latest query stays in flight
    globalCall?.cancel()
    globalCall = locCall

    // Runs synchronously on the caller's thread before the request starts, so the spinner shows
    // immediately.
    callbackBefore.invoke()

    locCall.enqueue(object : Callback<List<LocationQueryResult>> {
        override fun onFailure(call: Call<List<LocationQueryResult>>, t: Throwable) {
            // Failures are logged and reported to callBackAfter with null, except for calls
            // cancelled by a newer query.
            Log.d(this::class.java.name, "Can't locCall.enqueue" + t.message)
            // A cancelled call is skipped here because a newer query already owns the UI.
            if (!call.isCanceled) callBackAfter.invoke(null)
        }

        override fun onResponse(call: Call<List<LocationQueryResult>>, response: Response<List<LocationQueryResult>>) {
            // body() is null for non-2xx responses, so the caller's empty-results branch also
            // handles server errors.
            callBackAfter.invoke(response.body())
        }
    })
}

fun isMale(profile: PublicProfile): Boolean {
    return Constants.GENDER_MALE == profile.genderId
}

fun isFemale(profile: PublicProfile): Boolean {
    return Constants.GENDER_FEMALE == profile.genderId
}

fun isGayLesbi(profile: PublicProfile): Boolean {
    return Constants.GENDER_GAY_LESBI == profile.genderId
}

/**
 * Compares sexId, not genderId, against the female constant.
 */
fun isFemaleSex(profile: PublicProfile): Boolean {
    return Constants.GENDER_FEMALE == profile.sexId
}

/**
 * Scans from the last fragment to the first and stops at the first tag match; an empty list or
 * fragments with null tags yield false.
 */
fun containsTag(fragments: List<Fragment>, tag: String): Boolean {
    for (i in fragments.indices.reversed()) {
        if (tag == fragments[i].tag)
            return true
    }
    return false
}

/**
 * Joins every digit of origString and puts that number in place of each "NN" in srcString; for
 * example, "1a2" and "NN new" give "12 new".
 */
fun replaceTextWithCounter(origString: String, srcString: String, strPattern: String): String {
    val num = origString.replace(Regex("[^0-9]"), "")
    return srcString.replace("NN", num)
}

/**
 * Applies the parallel arrays pair by pair as regex replacements, so each replacement sees the
 * output of the previous ones, and arrru and arren must line up by index.
 */
fun translit(text: String, fromRusFlag: Boolean): String {
    var result: String = text
    // Ru --> En
    if (fromRusFlag) {
        for (i in Constants.arrru.indices) {
            result = result.replace(Regex(Constants.arrru[i]), Constants.arren[i])
        }
    } else {
    // En --> Ru
        for (i in Constants.arren.indices) {
            result = result.replace(Regex(Constants.arren[i]), Constants.arrru[i])
        }
    }

    return result
}

/**
 * matches needs the whole string to fit, and "." skips line breaks, so multi-line text is returned
 * unchanged; for example, "Москва" with langCode "en" is transliterated, but with "ru" it stays as
 * is.
 */
fun getTranlited(text: String, langCode: String = App.language): String {
    // Cyrillic text with a non-Russian language gets transliterated
    if (text.matches(Regex("[а-я].*", RegexOption.IGNORE_CASE))
            && !langCode.equals("RU", ignoreCase = true)
    ) {
        return translit(text, true)
    } else return text
}

fun getYamaxPrices(yammyService: Lazy<YammyService>, callback: (Prices?) -> Unit) {

    // Sends the saved CountryCode, or an empty string if none is saved; on error the callback is
    // never invoked, only a log line is written.
    yammyService.value.getServicesPrices(Prefs.getString("CountryCode", ""))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callback(it?.data)
            }) {
                Log.d("getYamaxPrices", "Can't getServicesPrices" + it.message)
            }
}

fun getYamaxPricesV2(yammyService2: Lazy<YammyService2>, loginService: Lazy<LoginService>, callback: (PricesV2?) -> Unit) {

    // Reads accessToken when the request is built, so the user should be logged in before calling.
    yammyService2.value.getServicesPrices(loginService.value.accessToken, getDefaultLangCode())
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callback(it?.data)
            }) {
                Log.d("getYamaxPricesV2", "Can't getServicesPrices" + it.message)
            }
}

/**
 * Keeps the device language only if it is in the supported list; for example, "fr" stays "fr",
 * while "pt" falls back to "en".
 */
fun getDefaultLangCode() : String {
    return if (Locale.getDefault().language.toLowerCase() in listOf<String>("de", "en", "es", "fr", "it", "nl", "ru"))
        Locale.getDefault().language.toLowerCase()
    else "en"
}

/**
 * Decodes the Base64 string as UTF-8 JSON into a PublicProfile; invalid Base64 or JSON throws from
 * Base64.decode or Gson.
 */
fun convertStringToProfile(param: String) : PublicProfile {

    val json = String(Base64.decode(param, Base64.DEFAULT),
            charset = Charsets.UTF_8)

    return Gson().fromJson(json, PublicProfile::class.java)
}

fun setupHeartAnimation(view: View) {
    // Marks the view as having transient state so a RecyclerView keeps it, rather than recycling
    // it, while the pulse runs.
    view.setHasTransientState(true)
    view.startAnimation(AnimationUtils.loadAnimation(view.context, R.anim.heart_pulse))
}

// The extension call forms the other files use for the functions above.
@JvmName("containsTagExt") fun List<Fragment>.containsTag(tag: String) = containsTag(this, tag)
/**
 * JvmName is needed because each extension compiles to the same JVM signature as the plain
 * function it wraps.
 */
@JvmName("convertStringToProfileExt") fun String.convertStringToProfile() = convertStringToProfile(this)
/**
 * App.language is read again at each call that omits langCode.
 */
@JvmName("getTranlitedExt") fun String.getTranlited(langCode: String = App.language) = getTranlited(this, langCode)
@JvmName("resourcesExt") fun RecyclerView.ViewHolder.resources() = resources(this)
/**
 * The property getter compiles to getResources, so unlike the function form it needs no JvmName.
 */
val RecyclerView.ViewHolder.resources: Resources get() = resources(this)
@JvmName("setupHeartAnimationExt") fun View.setupHeartAnimation() = setupHeartAnimation(this)
@JvmName("getYamaxPricesV2Ext") fun Lazy<YammyService2>.getYamaxPricesV2(loginService: Lazy<LoginService>, callback: (PricesV2?) -> Unit) = getYamaxPricesV2(this, loginService, callback)

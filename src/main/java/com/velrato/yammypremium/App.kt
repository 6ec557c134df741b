/*
 * Sets up the application process: on creation it starts analytics and attribution libraries,
 * opens Realm, configures preferences, social SDKs and fonts, and a saved language is applied
 * before the base context is attached. The companion object holds process-wide state that screens
 * read and write directly: the application context, fonts, profiles, server strings, per-session
 * flags and the language map. Most profile helpers re-read the stored profile through
 * ProfileService on every call and fall back to a fixed default when it is absent or parsing
 * throws. onCreate must run before the lateinit fields or the toast helpers are used, since
 * fontNormal, fontBold, sStrings and applicationContext are assigned there.
 */
package com.velrato.yammypremium

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.core.os.ConfigurationCompat
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.lazy
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.models.Language
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.models.ServerStrings
import com.velrato.yammypremium.network.AuthOkHttpInterceptor
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.service.ProfileService
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.APIUtils
import com.velrato.yammypremium.util.apiAddress
import com.velrato.yammypremium.util.PARTNERSHIP_API
import com.velrato.yammypremium.util.getTranlited
import com.velrato.yammypremium.util.amplitude.AmplUtil
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import com.twitter.sdk.android.core.Twitter
import com.vk.sdk.VKSdk
import com.yandex.metrica.DeferredDeeplinkParametersListener
import com.yandex.metrica.PreloadInfo
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmConfiguration
import java.io.IOException
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class App : Application(), KodeinAware {

    /**
     * Assigned at the start of onCreate; being lateinit, a read before that throws.
     */
    private lateinit var apiChanger: APIChanger

    /**
     * Built on first access by kodeinInit with this App instance, so the dependency graph is not
     * created until something first uses it.
     */
    override val kodein: Kodein by Kodein.lazy() {
        kodeinInit(this@App)
    }

    override fun onCreate() {
        super.onCreate()
        apiChanger = APIUtils(this)

        // The analytics helper gets the auth token the interceptor holds at this moment, then
        // foreground tracking is enabled against this Application.
        AmplUtil.init(applicationContext, AuthOkHttpInterceptor.authToken).enableForegroundTracking(this)

        val info = PreloadInfo.newBuilder("YOUR_PRELOAD_TRACKING_ID").build()
        val appMetricaConfig: YandexMetricaConfig = YandexMetricaConfig.newConfigBuilder(getString(R.string.api_yandex_key))
                .withLogs()
                .withPreloadInfo(info)
                .handleFirstActivationAsUpdate(false)
                .build()
        YandexMetrica.activate(applicationContext, appMetricaConfig)
        YandexMetrica.enableActivityAutoTracking(this);
        // The listener stores the "bvsn" preference as 1 or 0, depending on whether the deferred
        // deeplink carried all three partnership keys.
        YandexMetrica.requestDeferredDeeplinkParameters(object : DeferredDeeplinkParametersListener {
            override fun onParametersLoaded(parameters: Map<String, String>) {
                for (key in parameters.keys) {
                    Log.i("Deeplink params", "key: $key value: ${parameters[key]}")
                }

                // Only when all three keys are present is the flag set to 1 and the bind request
                // sent; if any key is missing, 0 is stored and nothing is sent.
                if (parameters.containsKey("bvsnid")
                        && parameters.containsKey("bvsnsubid")
                        && parameters.containsKey("aid")) {
                    SharedPreferencesHelper.put(applicationContext, "bvsn", 1)
                    val bvsnId = parameters["bvsnid"]
                    val bvsnSubId = parameters["bvsnsubid"]
                    val aid = parameters["aid"]
                    // The base address comes from apiAddress for PARTNERSHIP_API, with the literal
                    // URL as its second argument; the three values are appended to the query
                    // string as they arrived.
                    val url = apiAddress(PARTNERSHIP_API, "https://api.service.example/") + "api/partnership/bind?aid=$aid&bvsnid=$bvsnId&bvsnsubid=$bvsnSubId"
                    // A separate client is built just for this call; its network interceptor
                    // forwards each request unchanged.
                    val client = OkHttpClient.Builder()
                            .addNetworkInterceptor(Interceptor { chain -> chain.proceed(chain.request()) })
                            .build()
                    // The call runs asynchronously; failures are ignored, and a response is only
                    // closed to release its connection, so its body is never read.
                    client.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                        }

                        override fun onResponse(call: Call, response: Response) {
                            response.close()
                        }
                    })

                } else SharedPreferencesHelper.put(applicationContext, "bvsn", 0)
            }

            override fun onError(error: DeferredDeeplinkParametersListener.Error?, errorMessage: String?) {
                Log.e("Error!", error!!.description)
            }
        })


        initAppsFlyer()
        Realm.init(this)
        // With deleteRealmIfMigrationNeeded, a schema change wipes the local database instead of
        // failing to open it, so anything stored in Realm must be reloadable.
        val config = RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build()
        Realm.setDefaultConfiguration(config)

        Companion.applicationContext = applicationContext
        // Preferences use the package name as the file name with default shared preferences
        // enabled; isYaMaxEnabled reads through Prefs, so this must be built before that helper
        // runs.
        Prefs.Builder()
                .setContext(this)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName(packageName)
                .setUseDefaultSharedPreference(true)
                .build()
        Twitter.initialize(applicationContext)
        //VK Init
        VKSdk.initialize(applicationContext)

        //Initialize Fonts
        fontNormal = Typeface.createFromAsset(assets, "font/notosansdisplay.ttf")
        fontBold = Typeface.createFromAsset(assets, "font/notosansdisplay_bold.ttf")

        // Created fresh on each launch; a read before onCreate reaches this line throws.
        sStrings = ServerStrings()

        initAdjust()

    }


    private fun initAdjust() {
        // Always uses the production environment.
        val environment = AdjustConfig.ENVIRONMENT_PRODUCTION
        val config = AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", environment)
        Adjust.onCreate(config)
        // Adjust session tracking
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                Adjust.onResume()
            }

            override fun onActivityPaused(activity: Activity) {
                Adjust.onPause()
            }

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun initAppsFlyer(){
        val conversionDataListener = object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
                Log.d(AF_TAG, "onConversionDataSuccess: $conversionData")
            }

            override fun onConversionDataFail(errorMessage: String?) {
                Log.d(AF_TAG, "onConversionDataFail: $errorMessage")
            }

            override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
                Log.d(AF_TAG, "onAppOpenAttribution: $attributionData")
            }

            override fun onAttributionFailure(errorMessage: String?) {
                Log.d(AF_TAG, "onAttributionFailure: $errorMessage")
            }
        }
        // The key comes from string resources; the listener above only logs each callback under
        // AF_TAG and keeps no data.
        AppsFlyerLib.getInstance().init(resources.getString(R.string.appsflyer_api_key), conversionDataListener, this)
        AppsFlyerLib.getInstance().start(this)
        AppsFlyerLib.getInstance().setDebugLog(true)
    }

    /**
     * This runs before onCreate, so the saved language is in place before any of the setup code
     * loads resources.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(installLanguage(base))
    }

    /**
     * An empty "language" preference leaves the context unchanged. Otherwise the process default
     * locale is replaced and a copy of the configuration with that locale yields a new context: a
     * saved "ru" gives a context whose resources resolve Russian strings.
     */
    private fun installLanguage(contextBase: Context): Context {
        val languageCode = SharedPreferencesHelper.get(contextBase, "language", "")
        var context = contextBase
        if (languageCode != "") {
            val locale = Locale(languageCode)
            Locale.setDefault(locale)

            val resources = contextBase.resources
            val configuration = resources.configuration
            val newConfiguration = Configuration(configuration)
            newConfiguration.setLocale(locale)
            context = contextBase.createConfigurationContext(newConfiguration)

        }
        return context
    }

    companion object {
        /**
         * Volatile so the write in onCreate is visible to other threads; it stays null until
         * onCreate runs.
         */
        @Volatile var applicationContext: Context? = null
        lateinit var fontNormal: Typeface
        lateinit var fontBold: Typeface
        /**
         * Nothing in App assigns these two, so a read before some other code assigns them throws
         * UninitializedPropertyAccessException.
         */
        lateinit var myProfile: PublicProfile
        lateinit var viewProfile: PublicProfile
        lateinit var sStrings: ServerStrings

        @Volatile var appIsInForeground = false
        /**
         * These start false in each process, and nothing here sets them back.
         */
        var yamaxType1HasShown = false   //already sent this event in this session
        var yamaxType2HasShown = false
        var yamaxType3HasShown = false
        var yamaxType4HasShown = false


        /**
         * Uses the stored first name transliterated for the OS language; a missing profile, a
         * missing name or any exception gives "You".
         */
        fun myName(): String {
            return try {
                ProfileService.parseMyPublicProfile()?.firstName?.getTranlited(App.getLanguage()) ?: "You"
            } catch (e: Exception) {
                "You"
            }
        }

        /**
         * A missing profile makes the null assertion throw and the catch return 1, so isMale also
         * reports true in that case.
         */
        fun mySexId() = try {
            ProfileService.parseMyPublicProfile()!!.sexId
        } catch (e: Exception) {
            1
        }

        fun isMale() = mySexId() == 1

        /**
         * A temporary enable, stored as epoch milliseconds under tempYamaxEnabled, wins while it
         * lies in the future: a stored value of now plus one hour returns true for that hour
         * without reading the profile. Once it passes, or with the default 0, the profile flag
         * decides, and any exception gives false.
         */
        fun isYaMaxEnabled(): Boolean {
            return try {
                //yammy premium switch
                val tempYammaxEnabled = Prefs.getLong("tempYamaxEnabled", 0)
                val now = Calendar.getInstance().time.time
                if (tempYammaxEnabled > now) return true

                val profile = ProfileService.parseMyPublicProfile()
                profile!= null && profile.isYaMaxEnabled
            } catch (e: Exception) {
                false
            }
        }

        fun isYaMaxTrialAvailable(): Boolean {
            return try {
                val profile = ProfileService.parseMyPublicProfile()
                profile?.isYaMaxTrialAllowed == true
            } catch (e: Exception) {
                false
            }
        }
        /**
         * A missing profile and a null balance both give 0.
         */
        fun currentBalance(): Float {
            return try {
                val profile = ProfileService.parseMyPublicProfile()
                profile!!.balance?: 0F
            } catch (e: Exception) {
                0F
            }
        }
        fun currentBalanceFormatted(): String {
            // No fraction digits are shown, so 12345.6 formats as 12,346 with the default
            // half-even rounding, and the separator follows the default locale.
            val formatter = DecimalFormat("#,###,###")
            return formatter.format(currentBalance())
        }

        /**
         * Any failure, including a missing profile, gives false.
         */
        fun isYaMaxRequiredAntiBomg(): Boolean {
            return try {
                val profile = ProfileService.parseMyPublicProfile()
                (profile!!.isYaMaxRequired)
            } catch (e: Exception) {
                false
            }
        }

        /**
         * True only when the user has neither the premium flag nor a primary photo; false if the
         * profile cannot be read.
         */
        fun primaryPhotoRequired() = try {
            val profile = ProfileService.parseMyPublicProfile()
            !profile!!.isYaMaxEnabled && !profile.isHasPrimaryPhoto
        } catch (e: Exception) {
            false
        }

        /**
         * Returns 0 when the profile cannot be read.
         */
        fun myUserId() = try {
            ProfileService.parseMyPublicProfile()!!.userId
        } catch (e: Exception) {
            0L
        }

        @Suppress("unused")
        fun userHasCreditCard(): Boolean {
            return try {
                val profile = ProfileService.parseMyPublicProfile()
                profile?.hasCreditCard == true
            } catch (e: Exception) {
                false
            }
        }


        fun userHasPrivateProfile(): Boolean {
            return try {
                val profile = ProfileService.parseMyPublicProfile()
                profile?.hasPrivateProfile == true
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Also requires no credit card on file; userHasCreditCard parses the profile a second
         * time.
         */
        fun isPromoCoinsAvailable(): Boolean {
            return try {
                val profile = ProfileService.parseMyPublicProfile()
                profile?.isPromoCoinsAvailable == true && !userHasCreditCard()
            } catch (e: Exception) {
                false
            }
        }

        /**
         * loadLanguages replaces the map as a whole instead of changing it, and the volatile field
         * makes the main-thread assignment visible to other threads; it stays empty until a load
         * succeeds.
         */
        @Volatile var apiLanguagesMap: Map<String, Language> = HashMap()
        /**
         * Returns null until languages are loaded; after that it looks up the first system
         * locale's language code, so an OS language the API does not list also gives null.
         */
        fun detectOsLanguage(): Language? {
            if(apiLanguagesMap.isEmpty()) {
                Log.w("LANG_CHANGE", ": detectOsLanguage() log_tag ")
                return null
            }
            Log.w("LANG_CHANGE", ": detectOsLanguage() log_tag apiLanguages is empty ")
            val defaultLanguageCode = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0].language //returns 'ru' for Russian
            Log.v("LANG_CHANGE", ": log_tag OS language=$defaultLanguageCode")
            return apiLanguagesMap[defaultLanguageCode]
        }

        /**
         * Skips the request once the map is filled, but each call made while a request is still
         * running starts another one. Results arrive on the main thread: entries without a code
         * are dropped, and a later duplicate code overwrites an earlier one. Errors are only
         * logged, and the map stays as it was.
         */
        fun loadLanguages(yammyService: Lazy<YammyService>) {
            if(!apiLanguagesMap.isEmpty()) return
            yammyService.value.languageListObservable
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        //send it to singleton
                        val map = HashMap<String, Language>()
                        response.data!!.forEach { language -> language.code?.let { code -> map[code] = language } }
                        Log.v(LOG_TAG, ": loadLanguages() log_tag $map ")
                        apiLanguagesMap = map
                    }, { e: Throwable? ->
                        Log.e(LOG_TAG, ": loadLanguages() ", e)
                    })
            Log.v(LOG_TAG, ": loadLanguage() log_tag ")
        }

        /* Get the OS language code */
        fun getLanguage(): String {
            // This reads the system configuration, so it reports the device language even when
            // installLanguage applied a saved one to the app context.
            val defaultLanguageCode = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0].language //returns 'ru' for Russian

            return defaultLanguageCode
        }

        /**
         * Throws NullPointerException when no profile is stored; otherwise returns a copy
         * translated into the OS language.
         */
        fun getPublicProfile(): PublicProfile  {
            val myProfile = ProfileService.parseMyPublicProfile()?:throw NullPointerException()
            val translatedProfile = ProfileService.translate(myProfile, getLanguage())
            return translatedProfile
        }


        /**
         * An empty argument name sends nothing. Sex is sent as 1 or 0, and trial availability is
         * inverted, so an available trial sends 0. Results and errors are both discarded, and
         * exceptions while building the call are swallowed.
         */
        fun sendStatsEvent(yammyService: Lazy<YammyService>, eventName: String, eventArgName: String) {
            if (eventArgName.isEmpty()) return
            try {
                val sex = if (isMale()) 1 else 0
                val trialNotAvailable = if (isYaMaxTrialAvailable()) 0 else 1
                yammyService.value.statsEvent(eventName, eventArgName, sex, trialNotAvailable)
                       .subscribeOn(Schedulers.newThread())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe( { },
                                { })
            } catch (e: Exception) {
                // ignored
            }

        }

        /**
         * Written through setLastDialogEventArgName; App itself never reads it.
         */
        var lastDialogEventArgName = ""

        // The call forms other files use for the members above.
        val language: String @JvmName("languageValue") get() = getLanguage()
        val publicProfile: PublicProfile @JvmName("publicProfileValue") get() = getPublicProfile()
        /**
         * The JvmName annotations give these accessors distinct JVM names so they do not clash
         * with the getters and setters generated for the properties above.
         */
        @JvmName("fontNormalValue") fun getFontNormal() = fontNormal
        @JvmName("fontBoldValue") fun getFontBold() = fontBold
        @JvmName("applicationContextValue") fun getApplicationContext() = applicationContext
        @JvmName("lastDialogEventArgNameValue") fun setLastDialogEventArgName(name: String) { lastDialogEventArgName = name }
        val isPromoCoinsAvailable: Boolean @JvmName("isPromoCoinsAvailableValue") get() = isPromoCoinsAvailable()
        const val LOG_TAG = "App"
        const val AF_TAG = "AppsFlayer"

        /**
         * Needs the applicationContext set in onCreate; before that, the non-null assertion
         * throws.
         */
        fun toast(mess: String) {
            Toast.makeText(applicationContext!!, mess, Toast.LENGTH_SHORT).show()
        }

        /**
         * Resolves the string through the stored context and throws NullPointerException if
         * onCreate has not run yet.
         */
        fun toast(resID: Int) {
            toast(applicationContext?.getString(resID)?: throw NullPointerException())
        }
    }

}

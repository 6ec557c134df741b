/*
 * Runs sign-in and the six-step registration. onCreate either forwards a signed-in user to
 * MainActivity or binds the sign-in buttons and the step forms, then shows the stored step. Each
 * step validates its input, writes it to SharedPreferencesHelper and calls showScreen, which
 * persists the step number. Social sign-ins start an SDK and record the network through
 * markSocialStart. onActivityResult routes the result to VK, OK, Facebook and Twitter before its
 * own request codes; tokens go to socialSignIn, and network-specific helpers gather profile fields
 * for updateSocialProfile before socialSignInFinishStep. Cancels and errors call resetSocialStart
 * so the stored network falls back to "email".
 */
package com.velrato.yammypremium.activities

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.SocialNetworkTypes
import com.velrato.yammypremium.fragments.camera.CameraRegistrationFragment
import com.velrato.yammypremium.fragments.login.ContinueSignUpFragment
import com.velrato.yammypremium.fragments.login.LoginNewFragment
import com.velrato.yammypremium.fragments.login.ResetPasswordNewFragment
import com.velrato.yammypremium.fragments.login.SignInPasswordFragment
import com.velrato.yammypremium.fragments.main.edit_profile.FragmentMyNameAge2
import com.velrato.yammypremium.helper.RegisterHandler
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyPublicService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.new_fragments.IGAuthActivity
import com.velrato.yammypremium.util.UsernameValidator
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import com.vk.sdk.VKAccessToken
import com.vk.sdk.VKCallback
import com.vk.sdk.VKSdk
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKApiConst
import com.vk.sdk.api.VKError
import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.VKResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import ru.ok.android.sdk.ContextOkListener
import ru.ok.android.sdk.Odnoklassniki
import ru.ok.android.sdk.util.OkAuthType
import ru.ok.android.sdk.util.OkScope
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * Sign-in and registration. Once `reg_autorized` is set and a token is stored, it goes on to
 * MainActivity with the push extras SplashActivity handed over. Otherwise it shows the registration
 * step stored in `reg_curr_screen` (1 = sign in, 2 = name, 3 = birthday, 4 = gender and city,
 * 5 = photo, 6 = login and password). Each step stores what it collects in the `reg_*` keys that
 * RegisterUserResultHandler reads; recreate() shows the step stored last. Its links open the
 * sign-in, sign-up and reset screens that MainActivity hosts (AUTH_SCREEN).
 */
class RegistrationActivity : KodeinAppCompatActivity() {

    companion object {
        /** 0/1 flag: a social sign-in was started; also the name of its analytics event. */
        const val REGISTRATION_SOCIAL_START = "registration_social_start"
        /** Name of the network that registration runs through ("twitter", ..., "email"). */
        const val REGISTRATION_SOCIAL_NAME = "registration_social_name"
        /** Sex id (1 man, 2 woman) asked in the social form. */
        const val SP_KEY_SEX = "sp_key_sex"
        /** Birthday "dd.MM.yyyy" asked in the social form. */
        const val SP_KEY_BIRTHDAY = "sp_key_birthday"

        /**
         * The step numbers are consecutive, so previousScreen can subtract 1 and showScreen can
         * clamp with a range.
         */
        const val SCREEN_SIGN_IN = 1
        const val SCREEN_NAME = 2
        const val SCREEN_BIRTHDAY = 3
        const val SCREEN_GENDER = 4
        const val SCREEN_PHOTO = 5
        const val SCREEN_PASSWORD = 6

        /** Extra of MainActivity's intent: the class name of the sign-in, sign-up or reset screen to show. */
        const val AUTH_SCREEN = "auth_screen"

        /**
         * These codes are matched only after the VK, OK, Facebook and Twitter handlers have
         * declined the result.
         */
        private const val RC_GOOGLE_SIGN_IN = 9001
        private const val RC_INSTAGRAM = 9002
        private const val RC_GALLERY = 9003

        /**
         * Used by isOldEnough for both the registration step and the social form.
         */
        private const val MIN_AGE = 18
        /**
         * For example, "05.03.2000". Used to store, parse and prefill birthdays.
         */
        private const val BIRTHDAY_FORMAT = "dd.MM.yyyy"

        /** Push extras that SplashActivity puts on this activity's intent and MainActivity reads. */
        val NOTIFICATION_EXTRAS = arrayOf("EventType", "FromUserId", "ToUserId", "MatchApiObject", "MediaUrl", "Title",
                "UsernameForDialog", "UserImageForDialog", "CountForDialog", "FirstForDialog", "SecondForDialog",
                "ThirdForDialog", "FourthForDialog")
    }

    /**
     * The services are resolved from Kodein on first .value, as in MainActivity.
     */
    private val kodein = LazyKodein(appKodein)
    val yammyService: Lazy<YammyService> = kodein.instance()
    val yammyPublicService: Lazy<YammyPublicService> = kodein.instance()
    private val loginService: Lazy<LoginService> = kodein.instance()
    private val registerHandler: Lazy<RegisterHandler> = kodein.instance()

    var mGoogleApiClient: GoogleApiClient? = null
    private var googleAccount: GoogleSignInAccount? = null

    /**
     * These clients are created on first use. onActivityResult checks isInitialized so a result
     * never creates an SDK client that could not have started it.
     */
    private val twitterClient = lazy { TwitterAuthClient() }
    val twitterAuthClient: TwitterAuthClient
        get() = twitterClient.value

    /**
     * The OK client is built with the app id and key from resources on first access.
     */
    private val okClient = lazy { Odnoklassniki.createInstance(this, getString(R.string.ok_app_id), getString(R.string.ok_app_key)) }
    val odnoklassniki: Odnoklassniki
        get() = okClient.value

    private val facebookCallbackManager = lazy { CallbackManager.Factory.create() }
    /**
     * firebaseAnalytics is handed to the Twitter and registration helpers.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }

    /** City and coordinates found for this device; the city is the fallback of reg_city. */
    var location: String = ""
    /**
     * These stay 0.0 until onCreate copies the coordinates from FragmentMyNameAge2. ContinueSignUp
     * sends them as they are.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0

    /**
     * showScreen mirrors this value into reg_curr_screen.
     */
    private var currentScreen = SCREEN_SIGN_IN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both the registered flag and a login are required to skip the forms. The return comes
        // before setContentView, so no layout is inflated.
        if (SharedPreferencesHelper.get(this, "reg_autorized", false) && loginService.value.isLoggedIn) {
            startMainActivity()
            return
        }
        setContentView(R.layout.activity_registration)

        // The values are copied once, at creation.
        location = FragmentMyNameAge2.getLocation()
        latitude = FragmentMyNameAge2.getLatitude()
        longitude = FragmentMyNameAge2.getLongitude()

        bindSignIn()
        bindRegistrationSteps()
        // A stored step outside 1..6 falls back to sign-in through showScreen's clamp.
        showScreen(SharedPreferencesHelper.get(this, "reg_curr_screen", SCREEN_SIGN_IN))
    }

    /**
     * Starts MainActivity with the push extras this activity got and closes this one.
     */
    private fun startMainActivity() {
        val mainIntent = Intent(this, MainActivity::class.java)
        // Only string extras are forwarded; getStringExtra returns null for missing keys or other
        // types, and those are skipped.
        for (key in NOTIFICATION_EXTRAS)
            intent.getStringExtra(key)?.let { mainIntent.putExtra(key, it) }
        startActivity(mainIntent)
        // Finishing keeps back in MainActivity from returning to the forms.
        finish()
    }

    /**
     * The handlers of a finished registration call recreate() more than once; once this activity
     * has gone on to MainActivity there is nothing left to rebuild.
     */
    override fun recreate() {
        // After startMainActivity the activity is finishing, so later recreate calls are ignored.
        if (!isFinishing)
            super.recreate()
    }

    fun showProgress(show: Boolean) {
        // The view is looked up each time and may be absent, in which case nothing happens.
        findViewById<View>(R.id.progressView)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showScreen(screen: Int) {
        // For example, a stored 0 or 7 becomes 1, and that corrected value is written back.
        currentScreen = if (screen in SCREEN_SIGN_IN..SCREEN_PASSWORD) screen else SCREEN_SIGN_IN
        // The step is persisted on every change, so recreate or a new launch resumes at the same
        // step.
        SharedPreferencesHelper.put(this, "reg_curr_screen", currentScreen)
        val screens = mapOf(SCREEN_SIGN_IN to R.id.regScreenSignIn, SCREEN_NAME to R.id.regScreenName,
                SCREEN_BIRTHDAY to R.id.regScreenBirthday, SCREEN_GENDER to R.id.regScreenGender,
                SCREEN_PHOTO to R.id.regScreenPhoto, SCREEN_PASSWORD to R.id.regScreenPassword)
        for ((number, id) in screens)
            findViewById<View>(id).visibility = if (number == currentScreen) View.VISIBLE else View.GONE
        // The back button shows on steps 2 to 6 only.
        findViewById<View>(R.id.regBackButton).visibility = if (currentScreen > SCREEN_SIGN_IN) View.VISIBLE else View.GONE
    }

    private fun previousScreen() {
        // For example, step 4 goes back to 3. Step 1 never gets here, because its back button is
        // hidden and onBackPressed checks the step.
        showScreen(currentScreen - 1)
    }

    override fun onBackPressed() {
        // A back-stacked screen such as the camera is popped first. On step 1, super closes the
        // activity.
        if (supportFragmentManager.backStackEntryCount == 0 && currentScreen > SCREEN_SIGN_IN)
            previousScreen()
        else
            super.onBackPressed()
    }

    private fun bindSignIn() {
        findViewById<Button>(R.id.regSignInButton).setOnClickListener(RegistrationLoginClickListener(this))
        findViewById<TextView>(R.id.regForgotPassword).setOnClickListener { openAuthScreen(ResetPasswordNewFragment::class.java) }
        findViewById<TextView>(R.id.regLoginByName).setOnClickListener { openAuthScreen(LoginNewFragment::class.java) }
        // The password step for the e-mail (or phone) typed in the login field.
        findViewById<TextView>(R.id.regPasswordStep).setOnClickListener {
            val login = findViewById<EditText>(R.id.userNameEditText).text.toString().trim()
            openAuthScreen(SignInPasswordFragment::class.java, Bundle().apply {
                // A login containing "@" is sent as e-mail and anything else as a phone. For
                // example, "89001234567" becomes "+79001234567".
                putString(SignInPasswordFragment.TYPE_EMAIL, if (login.contains("@")) login else "")
                putString(SignInPasswordFragment.TYPE_PHONE, if (login.contains("@")) "" else normalizeLogin(login))
            })
        }
        findViewById<Button>(R.id.regCreateAccountButton).setOnClickListener {
            // Choosing e-mail registration clears any social network marked earlier.
            SharedPreferencesHelper.put(this, REGISTRATION_SOCIAL_START, 0)
            SharedPreferencesHelper.put(this, REGISTRATION_SOCIAL_NAME, "email")
            showScreen(SCREEN_NAME)
        }
        findViewById<View>(R.id.regBackButton).setOnClickListener { previousScreen() }

        findViewById<Button>(R.id.regVkButton).setOnClickListener {
            markSocialStart("vkontakte")
            // The VK result comes back through VKSdk.onActivityResult in onActivityResult.
            VKSdk.login(this, "email", "photos")
        }
        findViewById<Button>(R.id.regFbButton).setOnClickListener {
            markSocialStart("facebook")
            signInWithFacebook()
        }
        findViewById<Button>(R.id.regGoogleButton).setOnClickListener {
            markSocialStart("google")
            signInWithGoogle()
        }
        findViewById<Button>(R.id.regTwitterButton).setOnClickListener {
            RegistrationTwitterLoginClickListener(this, firebaseAnalytics).onClick(it)
        }
        findViewById<Button>(R.id.regOkButton).setOnClickListener {
            markSocialStart("odnoklassniki")
            odnoklassniki.requestAuthorization(this, "okauth://ok" + getString(R.string.ok_app_id), OkAuthType.ANY,
                    OkScope.VALUABLE_ACCESS, OkScope.LONG_ACCESS_TOKEN)
        }
        findViewById<Button>(R.id.regInstagramButton).setOnClickListener {
            markSocialStart("instagram")
            // The token comes back under RESULT_IG_TOKEN and is accepted only with the result code
            // RESULT_IG_AUTH_CODE.
            startActivityForResult(Intent(this, IGAuthActivity::class.java), RC_INSTAGRAM)
        }
    }

    private fun bindRegistrationSteps() {
        val nameEditText = findViewById<EditText>(R.id.regNameEditText)
        // The name field is prefilled from storage, so a recreate keeps what was entered.
        nameEditText.setText(SharedPreferencesHelper.get(this, "reg_name", ""))
        findViewById<Button>(R.id.regNameNext).setOnClickListener {
            val name = nameEditText.text.toString().trim()
            // An invalid name leaves the user on this step with a toast.
            if (!UsernameValidator().validate(name)) {
                App.toast(getString(R.string.valide_name))
                return@setOnClickListener
            }
            SharedPreferencesHelper.put(this, "reg_name", name)
            showScreen(SCREEN_BIRTHDAY)
        }
        findViewById<Button>(R.id.regTwitterSignUpButton).setOnClickListener {
            RegistrationTwitterClickListener(this, firebaseAnalytics).onClick(it)
        }

        val birthdayPicker = findViewById<DatePicker>(R.id.regBirthdayPicker)
        // The stored parts are formatted into BIRTHDAY_FORMAT for the picker. The defaults give
        // "01.01.2002".
        initBirthdayPicker(birthdayPicker, String.format(Locale.US, "%02d.%02d.%04d",
                SharedPreferencesHelper.get(this, "reg_birth_day", "1").toInt(),
                SharedPreferencesHelper.get(this, "reg_birth_month", "1").toInt(),
                SharedPreferencesHelper.get(this, "reg_birth_year", "2002").toInt()))
        findViewById<Button>(R.id.regBirthdayNext).setOnClickListener {
            if (!isOldEnough(birthdayPicker)) {
                App.toast(getString(R.string.reg_too_young))
                return@setOnClickListener
            }
            SharedPreferencesHelper.put(this, "reg_birth_day", birthdayPicker.dayOfMonth.toString())
            // DatePicker months are 0-based, so March (2) is stored as "3".
            SharedPreferencesHelper.put(this, "reg_birth_month", (birthdayPicker.month + 1).toString())
            SharedPreferencesHelper.put(this, "reg_birth_year", birthdayPicker.year.toString())
            // This formatted copy is what ContinueSignUp and the social form read.
            SharedPreferencesHelper.put(this, SP_KEY_BIRTHDAY, formatBirthday(birthdayPicker))
            showScreen(SCREEN_GENDER)
        }

        val genderGroup = findViewById<RadioGroup>(R.id.regGenderGroup)
        // A stored 1 checks male and 2 checks female; the default 0 checks nothing.
        when (SharedPreferencesHelper.get(this, "reg_gender", 0)) {
            1 -> genderGroup.check(R.id.regGenderMale)
            2 -> genderGroup.check(R.id.regGenderFemale)
        }
        val cityEditText = findViewById<EditText>(R.id.regCityEditText)
        // When no city has been stored, the device location found at creation is used.
        cityEditText.setText(SharedPreferencesHelper.get(this, "reg_city", location))
        findViewById<Button>(R.id.regGenderNext).setOnClickListener {
            // With nothing checked, checkedRadioButtonId is -1 and the user stays on this step.
            val sexId = when (genderGroup.checkedRadioButtonId) {
                R.id.regGenderMale -> 1
                R.id.regGenderFemale -> 2
                else -> {
                    App.toast(getString(R.string.enter_gender))
                    return@setOnClickListener
                }
            }
            SharedPreferencesHelper.put(this, "reg_gender", sexId)
            // The sex is stored under both keys, so the social form also starts from this choice.
            SharedPreferencesHelper.put(this, SP_KEY_SEX, sexId)
            // An empty city is stored as empty; RegisterUserResultHandler then sends `location`.
            SharedPreferencesHelper.put(this, "reg_city", cityEditText.text.toString().trim())
            showScreen(SCREEN_PHOTO)
        }

        // The avatar is the URI stored by setAvatarFile, redrawn after a recreate.
        val avatarPath = SharedPreferencesHelper.get(this, "reg_avatar", "")
        if (avatarPath.isNotEmpty())
            findViewById<ImageView>(R.id.regAvatarImage).setImageURI(Uri.parse(avatarPath))
        findViewById<Button>(R.id.regTakePhoto).setOnClickListener {
            // The camera screen goes on the back stack, so back pops it before stepping between
            // screens.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.placeholder, CameraRegistrationFragment.newInstance())
                    .addToBackStack(null)
                    .commit()
        }
        findViewById<Button>(R.id.regChoosePhoto).setOnClickListener {
            val pick = Intent(Intent.ACTION_GET_CONTENT)
            pick.type = "image/*"
            // The chosen image comes back under RC_GALLERY and is copied by copyGalleryPhoto.
            startActivityForResult(pick, RC_GALLERY)
        }
        findViewById<Button>(R.id.regPhotoNext).setOnClickListener {
            // A photo is required before the password step.
            if (SharedPreferencesHelper.get(this, "reg_avatar", "").isEmpty()) {
                App.toast(getString(R.string.load_photo))
                return@setOnClickListener
            }
            showScreen(SCREEN_PASSWORD)
        }

        findViewById<Button>(R.id.regRegisterButton).setOnClickListener { registerUser() }
        // The same data registered through the e-mail or phone form, confirmed by a code.
        findViewById<TextView>(R.id.regContinueSignUp).setOnClickListener {
            // The sex defaults to 1 when the gender step was never completed.
            val sexId = SharedPreferencesHelper.get(this, "reg_gender", 1)
            openAuthScreen(ContinueSignUpFragment::class.java, Bundle().apply {
                putString(ContinueSignUpFragment.ARG_NAME, SharedPreferencesHelper.get(this@RegistrationActivity, "reg_name", ""))
                // parseBirthday gives seconds since the epoch, or 0 when no birthday was stored.
                putLong(ContinueSignUpFragment.ARG_AGE, parseBirthday(SharedPreferencesHelper.get(this@RegistrationActivity, SP_KEY_BIRTHDAY, ""), BIRTHDAY_FORMAT) ?: 0)
                putLong(ContinueSignUpFragment.ARG_SEX_ID, sexId.toLong())
                // The interest is the opposite sex: 1 gives "2", anything else gives "1".
                putString(ContinueSignUpFragment.ARG_INTERESTED_IN_GENDER, if (sexId == 1) "2" else "1")
                // The path of the stored file: URI is sent, for example /…/files/reg_avatar.jpg
                // for a gallery pick.
                putString(ContinueSignUpFragment.ARG_FILE, Uri.parse(SharedPreferencesHelper.get(this@RegistrationActivity, "reg_avatar", "")).path)
                putDouble(ContinueSignUpFragment.ARG_LATITUDE, latitude)
                putDouble(ContinueSignUpFragment.ARG_LONGITUDE, longitude)
                putString(ContinueSignUpFragment.ARG_GENDER_HIDDEN, "false")
            })
        }
    }

    /**
     * Screen 6: checks the login and the password, then registers with everything the earlier
     * steps stored. RegisterUserResultHandler takes over with the server's answer.
     */
    private fun registerUser() {
        // The login is rewritten like the sign-in field, so a phone starting with 8 is sent as +7.
        val login = normalizeLogin(findViewById<EditText>(R.id.regLoginEditText).text.toString().trim())
        val password = findViewById<EditText>(R.id.regPasswordEditText).text.toString()
        val passwordRepeat = findViewById<EditText>(R.id.regPasswordRepeatEditText).text.toString()
        if (login.isEmpty()) {
            App.toast(getString(R.string.reg_enter_login))
            return
        }
        // Only logins containing "@" are checked as e-mail addresses; others pass as phone numbers
        // or names.
        if (login.contains("@") && !Patterns.EMAIL_ADDRESS.matcher(login).matches()) {
            App.toast(getString(R.string.address_is_incorrect))
            return
        }
        // The password needs at least 8 characters; "1234567" is rejected.
        if (password.length < 8) {
            App.toast(getString(R.string.small_password))
            return
        }
        if (password != passwordRepeat) {
            App.toast(getString(R.string.dont_match))
            return
        }
        showProgress(true)
        RegistrationRegisterUserStep(RegisterUserResultHandler(this, firebaseAnalytics))
                .run(registerHandler.value, login, password)
    }

    /**
     * The same rewrite RegistrationLoginClickListener applies: a phone starting with 7 gets "+",
     * one starting with 8 becomes "+7...".
     */
    private fun normalizeLogin(login: String): String {
        // For example, "7900…" becomes "+7900…"; a login already starting with "+" or an e-mail is
        // returned unchanged.
        if (login.isEmpty() || login.contains("@")) return login
        return when (login[0]) {
            '7' -> "+$login"
            '8' -> "+7${login.substring(1)}"
            else -> login
        }
    }

    private fun initBirthdayPicker(picker: DatePicker, birthday: String) {
        val calendar = Calendar.getInstance()
        // The parsed seconds are multiplied back to milliseconds. An unreadable value leaves the
        // picker on today's date.
        parseBirthday(birthday, BIRTHDAY_FORMAT)?.let { calendar.timeInMillis = it * 1000 }
        // Calendar.MONTH is 0-based like DatePicker's month, so no shift is needed here.
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    }

    private fun isOldEnough(picker: DatePicker): Boolean {
        val limit = Calendar.getInstance()
        // The limit keeps the current time of day, while the birthday is set to midnight. Someone
        // turning 18 today therefore passes, and someone whose 18th birthday is tomorrow does not.
        limit.add(Calendar.YEAR, -MIN_AGE)
        val birthday = Calendar.getInstance()
        birthday.set(picker.year, picker.month, picker.dayOfMonth, 0, 0, 0)
        return !birthday.after(limit)
    }

    /**
     * Locale.US keeps ASCII digits whatever the device language.
     */
    private fun formatBirthday(picker: DatePicker): String =
            String.format(Locale.US, "%02d.%02d.%04d", picker.dayOfMonth, picker.month + 1, picker.year)

    /** Seconds since the epoch, as the profile update sends BirthDate; null when unreadable. */
    private fun parseBirthday(value: String?, pattern: String): Long? {
        if (value.isNullOrEmpty()) return null
        return try {
            val format = SimpleDateFormat(pattern, Locale.US)
            // Non-lenient parsing rejects "31.02.2000" instead of rolling it into March.
            format.isLenient = false
            format.parse(value)?.time?.div(1000)
        } catch (e: Exception) {
            null
        }
    }

    fun setAvatarUploaded(uploaded: Boolean) {
        // The flag lives on FragmentMyNameAge2, which shares it with that screen.
        FragmentMyNameAge2.avatarUploaded = uploaded
    }

    /**
     * Keeps the captured or chosen photo as the registration avatar (a "file:" URI under
     * reg_avatar, uploaded once the account exists).
     */
    fun setAvatarFile(file: File) {
        FragmentMyNameAge2.avatarFile = file
        // Uri.fromFile gives a "file:" URI, which is what ContinueSignUp later turns back into a
        // path.
        val uri = Uri.fromFile(file)
        SharedPreferencesHelper.put(this, "reg_avatar", uri.toString())
        findViewById<ImageView>(R.id.regAvatarImage)?.apply {
            // ImageView skips a URI equal to the one already shown. Clearing it first forces a
            // redraw after the same file is overwritten.
            setImageURI(null)
            setImageURI(uri)
        }
    }

    private fun copyGalleryPhoto(source: Uri) {
        try {
            // The fixed name means each pick overwrites the previous copy in the app's private
            // files directory.
            val target = File(filesDir, "reg_avatar.jpg")
            // A null stream fails at !!, and like any copy error it ends in the catch below with a
            // toast. use closes both streams.
            contentResolver.openInputStream(source)!!.use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
            }
            // A newly copied photo is marked as not yet uploaded.
            setAvatarUploaded(false)
            setAvatarFile(target)
        } catch (e: Exception) {
            Log.e(javaClass.name, "Can't copy the chosen photo", e)
            App.toast(getString(R.string.load_photo))
        }
    }

    /** Opens a sign-in, sign-up or reset screen that MainActivity hosts, with [arguments]. */
    private fun openAuthScreen(screen: Class<*>, arguments: Bundle = Bundle()) {
        // putExtras copies the arguments into the intent, and MainActivity hands all of its extras
        // to the screen.
        startActivity(Intent(this, MainActivity::class.java).putExtra(AUTH_SCREEN, screen.name).putExtras(arguments))
    }

    /**
     * A sign-in error with an extra action (503, deleted account: "restore"). The first button
     * closes the dialog, the second opens the password reset (which restores the account).
     */
    fun showDialogWithAction(title: String, first: String, second: String) {
        val dialog = Dialog(this, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_for_reset)
        // The dialog cannot be cancelled, so only its buttons close it.
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.title).text = title
        val firstAction = dialog.findViewById<TextView>(R.id.action)
        firstAction.text = first
        firstAction.setOnClickListener { dialog.dismiss() }
        val secondAction = dialog.findViewById<TextView>(R.id.action2)
        secondAction.text = second
        secondAction.setOnClickListener {
            dialog.dismiss()
            openAuthScreen(ResetPasswordNewFragment::class.java)
        }
        dialog.show()
    }

    /** A message with one button that closes it and runs [action]. */
    private fun showActionDialog(message: String, button: String, action: () -> Unit) {
        val dialog = Dialog(this, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_for_reset)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.title).text = message
        val actionView = dialog.findViewById<TextView>(R.id.action)
        actionView.text = button
        actionView.setOnClickListener {
            dialog.dismiss()
            action()
        }
        // The dialog offers a single action, so the second button is hidden.
        dialog.findViewById<TextView>(R.id.action2).visibility = View.GONE
        dialog.show()
    }

    fun logAnalyticsCompleteRegistration(values: HashMap<String, String>) {
        // The map is copied into HashMap<String, Any>, the value type the event call takes.
        AppsFlyerLib.getInstance().logEvent(this, AFInAppEventType.COMPLETE_REGISTRATION, HashMap<String, Any>(values))
    }

    private fun markSocialStart(socialName: String) {
        // The flag is 1 while a social sign-in is under way. resetSocialStart returns it to 0 and
        // "email" on cancel or error.
        SharedPreferencesHelper.put(this, REGISTRATION_SOCIAL_START, 1)
        SharedPreferencesHelper.put(this, REGISTRATION_SOCIAL_NAME, socialName)
    }

    private fun resetSocialStart() {
        SharedPreferencesHelper.put(this, REGISTRATION_SOCIAL_START, 0)
        SharedPreferencesHelper.put(this, REGISTRATION_SOCIAL_NAME, "email")
    }

    private fun signInWithFacebook() {
        val loginManager = LoginManager.getInstance()
        // The callback is registered on LoginManager's shared instance each time. Results reach it
        // only through the callback manager in onActivityResult.
        loginManager.registerCallback(facebookCallbackManager.value, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                // The Graph "me" request runs alongside the sign-in and does not hold it up.
                GraphRequest.newMeRequest(result.accessToken, RegistrationFacebookGraphCallback).executeAsync()
                socialSignIn(SocialNetworkTypes.FACEBOOK, result.accessToken.token, "")
            }

            override fun onCancel() {
                resetSocialStart()
            }

            override fun onError(error: FacebookException) {
                Log.d(javaClass.name, "Facebook sign-in failed", error)
                resetSocialStart()
                App.toast(getString(R.string.error_connecting_social_net))
            }
        })
        // Only public_profile and email are requested.
        loginManager.logInWithReadPermissions(this, listOf("public_profile", "email"))
    }

    private fun signInWithGoogle() {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
        SignInGoogleApiClientProperty(this).set(GoogleApiClient.Builder(this)
                .enableAutoManage(this) { result ->
                    Log.d(javaClass.name, "Google API client failed: $result")
                }
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build())
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient!!), RC_GOOGLE_SIGN_IN)
    }

    /** Stops and drops the auto-managed Google client; the next sign-in builds a new one. */
    private fun releaseGoogleClient(reference: kotlin.jvm.internal.MutablePropertyReference0) {
        // When no client was built, there is nothing to release.
        val client = reference.get() as GoogleApiClient? ?: return
        // An activity can auto-manage only one client per id. Stopping it here lets the next
        // sign-in build a new one without an IllegalStateException.
        client.stopAutoManage(this)
        client.disconnect()
        reference.set(null)
    }

    override fun onPause() {
        super.onPause()
        // Released on pause and again on stop; the second call finds null and returns.
        releaseGoogleClient(RegistrationOnPauseGoogleClientReference(this))
    }

    override fun onStop() {
        super.onStop()
        releaseGoogleClient(RegistrationOnStopGoogleClientReference(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // VKSdk.onActivityResult returns true when the result was its own, and nothing else then
        // sees it.
        if (VKSdk.onActivityResult(requestCode, resultCode, data, object : VKCallback<VKAccessToken> {
                    override fun onResult(res: VKAccessToken) {
                        socialSignIn(SocialNetworkTypes.VKONTAKTE, res.accessToken, "")
                    }

                    override fun onError(error: VKError?) {
                        resetSocialStart()
                        App.toast(getString(R.string.error_vk_auth))
                    }
                }))
            return
        // isInitialized is checked first, because reading odnoklassniki would create the client.
        if (okClient.isInitialized() && odnoklassniki.isActivityRequestOAuth(requestCode)) {
            odnoklassniki.onAuthActivityResult(requestCode, resultCode, data, ContextOkListener(this,
                    { _, json ->
                        socialSignIn(SocialNetworkTypes.OK, json.getString("access_token"),
                                json.optString("session_secret_key"))
                    },
                    onError = { _, error ->
                        Log.d(javaClass.name, "OK sign-in failed: $error")
                        resetSocialStart()
                        App.toast(getString(R.string.error_auth_odnokl))
                    }))
            return
        }
        // Facebook's callback manager returns true when it consumed the result.
        if (facebookCallbackManager.isInitialized() && facebookCallbackManager.value.onActivityResult(requestCode, resultCode, data))
            return
        if (twitterClient.isInitialized())
            // Twitter is handed the result without a return, so the request codes below are still
            // checked.
            twitterAuthClient.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RC_GOOGLE_SIGN_IN -> {
                val result = data?.let { Auth.GoogleSignInApi.getSignInResultFromIntent(it) }
                // A failed or cancelled sign-in leaves account null, which leads to the error
                // toast.
                val account = if (result != null && result.isSuccess) result.signInAccount else null
                if (account?.idToken != null) {
                    googleAccount = account
                    // Google goes through the sex and birthday form, with the ID token as its
                    // token and an empty secret.
                    showFormTW(account.idToken!!, "", SocialNetworkTypes.GOOGLE)
                } else {
                    resetSocialStart()
                    App.toast(getString(R.string.error_connecting_social_net))
                }
            }
            RC_INSTAGRAM -> {
                val token = data?.getStringExtra(IGAuthActivity.RESULT_IG_TOKEN)
                // Both the success code and a non-empty token are needed. Anything else resets the
                // social flags.
                if (resultCode == IGAuthActivity.RESULT_IG_AUTH_CODE && !token.isNullOrEmpty())
                    socialSignIn(SocialNetworkTypes.INSTAGRAMM, token, "")
                else
                    resetSocialStart()
            }
            RC_GALLERY -> {
                val source = data?.data
                // A cancelled or empty pick is ignored.
                if (resultCode == RESULT_OK && source != null)
                    copyGalleryPhoto(source)
            }
        }
    }

    /**
     * First form after Twitter or Google: the user's sex (stored under SP_KEY_SEX as it is
     * picked). Its button opens the second form through ShowFormTwClickListener.
     */
    fun showFormTW(token: String, secret: String, socialName: String) {
        val dialog = Dialog(this, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_social_form_sex)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.socialFormTitle).text =
                getString(R.string.reg_social_form_step, 1) + ". " + getString(R.string.reg_gender_title)
        val group = dialog.findViewById<RadioGroup>(R.id.socialFormSexGroup)
        // Male is pre-checked only if a 1 is stored; anything else, including the default 2,
        // checks female.
        group.check(if (SharedPreferencesHelper.get(this, SP_KEY_SEX, 2) == 1) R.id.socialFormMale else R.id.socialFormFemale)
        // Each change is written at once, so SP_KEY_SEX holds the choice before the button is
        // pressed.
        group.setOnCheckedChangeListener { _, checkedId ->
            SharedPreferencesHelper.put(this, SP_KEY_SEX, if (checkedId == R.id.socialFormMale) 1 else 2)
        }
        dialog.findViewById<Button>(R.id.socialFormNext)
                .setOnClickListener(ShowFormTwClickListener(this, token, secret, socialName, dialog))
        dialog.show()
    }

    /**
     * Form step [n]: the birthday (stored under SP_KEY_BIRTHDAY), then signs in with the network's
     * token and secret.
     */
    fun showFormTW2(token: String, secret: String, n: Int, socialName: String) {
        val dialog = Dialog(this, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_social_form_birthday)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.socialFormTitle).text =
                getString(R.string.reg_social_form_step, n) + ". " + getString(R.string.reg_birthday_title)
        val picker = dialog.findViewById<DatePicker>(R.id.socialFormBirthday)
        // Without a stored birthday, the picker opens at "01.01.2003".
        initBirthdayPicker(picker, SharedPreferencesHelper.get(this, SP_KEY_BIRTHDAY, "01.01.2003"))
        dialog.findViewById<Button>(R.id.socialFormDone).setOnClickListener {
            if (!isOldEnough(picker)) {
                App.toast(getString(R.string.reg_too_young))
                return@setOnClickListener
            }
            // The birthday is stored before signing in, so later steps read the confirmed date.
            SharedPreferencesHelper.put(this, SP_KEY_BIRTHDAY, formatBirthday(picker))
            dialog.dismiss()
            socialSignIn(socialName, token, secret)
        }
        dialog.show()
    }

    /**
     * Signs in with a network's token; SocialSignInConsumer goes on to socialSignUp when no
     * account exists.
     */
    fun socialSignIn(type: String, token: String, sessionKey: String) {
        showProgress(true)
        // An empty key picks the two-argument request; OK supplies its session secret.
        val request = if (sessionKey.isEmpty())
            yammyPublicService.value.socialSignInObservable(type, token)
        else
            yammyPublicService.value.socialSignInObservable(type, token, sessionKey)
        // The request runs on a new thread and its answer is handled on the main thread.
        request.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SocialSignInConsumer(this, type, token, sessionKey), Consumer {
                    Log.d(javaClass.name, "Can't socialSignInObservable", it)
                    showProgress(false)
                    App.toast(getString(R.string.error_connecting_social_net))
                })
    }

    fun socialSignUp(type: String, token: String, sessionKey: String) {
        val request = if (sessionKey.isEmpty())
            yammyPublicService.value.socialSignUpObservable(type, token)
        else
            yammyPublicService.value.socialSignUpObservable(type, token, sessionSecretKey = sessionKey)
        request.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SocialSignUpConsumer(this, type, token), Consumer {
                    Log.d(javaClass.name, "Can't socialSignUpObservable", it)
                    showProgress(false)
                    App.toast(getString(R.string.error_connecting_social_net))
                })
    }

    /**
     * Registers this device for pushes; SocialSignInFinishStepConsumer then marks registration
     * done. A failure offers to retry.
     */
    fun socialSignInFinishStep(type: String) {
        val callback = SocialSignInCallback(this, type)
        yammyService.value.subscribeNotificationsObservable(FirebaseInstanceId.getInstance().token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SocialSignInFinishStepConsumer(this, type), Consumer {
                    Log.d(javaClass.name, "Can't subscribeNotificationsObservable", it)
                    showProgress(false)
                    // A failed push registration offers a retry through
                    // SocialSignInFinishRetryAction, not a way to continue.
                    showActionDialog(getString(R.string.reg_finish_failed), getString(R.string.reg_retry),
                            SocialSignInFinishRetryAction(callback))
                })
    }

    /**
     * Sends what the network told about the user to the profile, then runs [done]. If the
     * profile can't be updated the user may go on without it.
     */
    private fun updateSocialProfile(type: String, fields: HashMap<String, Any>, done: () -> Unit) {
        // With nothing to send, for example when VK returned no user, done runs without a request.
        if (fields.isEmpty()) {
            done()
            return
        }
        yammyService.value.updateMyPublicProfileObservable(fields)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ done() }, {
                    Log.d(javaClass.name, "Can't updateMyPublicProfileObservable", it)
                    showProgress(false)
                    // OK's answer can be asked again; the others go on without the profile.
                    if (type == SocialNetworkTypes.OK)
                        showActionDialog(getString(R.string.reg_social_profile_failed), getString(R.string.reg_retry),
                                { requestOkCurrentUser() })
                    else
                        showActionDialog(getString(R.string.reg_social_profile_failed), getString(R.string.reg_continue),
                                SocialSignInFinishDoneAction(SocialSignInCallback(this, type)))
                })
    }

    /** VK users.get: name, sex (VK: 1 woman, 2 man), birthday "d.M.yyyy" and city. */
    fun getInfoFromVK(token: String, done: () -> Unit) {
        VKApi.users().get(VKParameters.from(VKApiConst.FIELDS, "sex,bdate,city", VKApiConst.ACCESS_TOKEN, token))
                .executeWithListener(object : VKRequest.VKRequestListener() {
                    override fun onComplete(response: VKResponse) {
                        // The first user of the "response" array is used. A missing array or user
                        // leaves the fields empty.
                        val user = response.json?.optJSONArray("response")?.optJSONObject(0)
                        val fields = HashMap<String, Any>()
                        if (user != null) {
                            user.optString("first_name").takeIf { it.isNotEmpty() }?.let { fields["FirstName"] = it }
                            // VK's 1 becomes 2 and its 2 becomes 1; any other value, such as 0,
                            // adds no SexId.
                            when (user.optInt("sex")) {
                                1 -> fields["SexId"] = 2
                                2 -> fields["SexId"] = 1
                            }
                            // A date without a year, such as "5.3", fails the pattern and is left
                            // out.
                            parseBirthday(user.optString("bdate"), "d.M.yyyy")?.let { fields["BirthDate"] = it }
                            user.optJSONObject("city")?.optString("title")?.takeIf { it.isNotEmpty() }?.let { fields["City"] = it }
                        }
                        updateSocialProfile(SocialNetworkTypes.VKONTAKTE, fields, done)
                    }

                    override fun onError(error: VKError?) {
                        Log.d(javaClass.name, "VK users.get failed: $error")
                        showProgress(false)
                        // If VK cannot be asked, the user is offered to go on without the profile.
                        showActionDialog(getString(R.string.reg_social_profile_failed), getString(R.string.reg_continue),
                                SocialSignInFinishAction(SocialSignInCallback(this@RegistrationActivity, SocialNetworkTypes.VKONTAKTE)))
                    }
                })
    }

    /** OK users.getCurrentUser: first_name, gender "male"/"female", birthday "yyyy-MM-dd", location.city. */
    fun getInfoFromOK(json: JSONObject, done: () -> Unit) {
        val fields = HashMap<String, Any>()
        json.optString("first_name").takeIf { it.isNotEmpty() }?.let { fields["FirstName"] = it }
        // Any other gender value adds no SexId.
        when (json.optString("gender")) {
            "male" -> fields["SexId"] = 1
            "female" -> fields["SexId"] = 2
        }
        parseBirthday(json.optString("birthday"), "yyyy-MM-dd")?.let { fields["BirthDate"] = it }
        json.optJSONObject("location")?.optString("city")?.takeIf { it.isNotEmpty() }?.let { fields["City"] = it }
        updateSocialProfile(SocialNetworkTypes.OK, fields, done)
    }

    /** Asks OK for the current user again, then finishes as OkCurrentUserResultHandler does. */
    fun requestOkCurrentUser() {
        val callback = SocialSignInCallback(this, SocialNetworkTypes.OK)
        // The answer goes to OkCurrentUserResultHandler, and failures go to
        // OkCurrentUserFailureHandler.
        odnoklassniki.requestAsync("users.getCurrentUser",
                listener = ContextOkListener(this, OkCurrentUserResultHandler(callback), onError = OkCurrentUserFailureHandler(callback)))
    }

    /** Twitter gives neither sex nor birthday: the ones asked in the form are sent. */
    fun getTWInfo(sex: Int, birthday: String, done: () -> Unit) {
        val fields = HashMap<String, Any>()
        // The sex is always sent. The birthday is sent only if it parses in BIRTHDAY_FORMAT.
        fields["SexId"] = sex
        parseBirthday(birthday, BIRTHDAY_FORMAT)?.let { fields["BirthDate"] = it }
        updateSocialProfile(SocialNetworkTypes.TWITTER, fields, done)
    }

    /** The Google account's name, with the sex and birthday asked in the form. */
    fun getGGInfo(sex: Int, birthday: String, done: () -> Unit) {
        val fields = HashMap<String, Any>()
        (googleAccount?.givenName ?: googleAccount?.displayName)?.takeIf { it.isNotEmpty() }?.let { fields["FirstName"] = it }
        // The first name prefers givenName, then displayName, and an empty name is skipped.
        fields["SexId"] = sex
        parseBirthday(birthday, BIRTHDAY_FORMAT)?.let { fields["BirthDate"] = it }
        updateSocialProfile(SocialNetworkTypes.GOOGLE, fields, done)
    }
}

/*
 * Shows a screen where a signed-in user links social accounts and chooses whether linked accounts
 * are hidden. Each provider row starts that provider's login flow, and every successful login ends
 * in verifySocialNetwork, which sends the token to the server. On success it logs an Amplitude
 * event and calls getVerifyList again. getVerifyList marks each provider the server reports as
 * confirmed and disables its row. The hide switch writes into the shared changes map, which
 * getSettings protects while it applies server state; saveInfo sends that map when the toolbar
 * back button is tapped, then navigates back.
 */
package com.velrato.yammypremium.fragments.settings

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar

import com.amplitude.api.Amplitude
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.Task
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.camera.CameraNewFragmen
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.network.YammyService2
import com.velrato.yammypremium.new_fragments.IGAuthActivity
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.vk.sdk.VKAccessToken
import com.vk.sdk.VKCallback
import com.vk.sdk.VKSdk
import com.vk.sdk.api.VKError

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.Arrays

import org.json.JSONException
import org.json.JSONObject

import ru.ok.android.sdk.ContextOkListener
import ru.ok.android.sdk.Odnoklassniki
import ru.ok.android.sdk.util.OkAuthType

/**
 * Implements OnConnectionFailedListener because the auto-managed Google client in onCreate reports
 * connection failures to this fragment, which shows them as a toast.
 */
class VerificationFragment : BaseFragment(), GoogleApiClient.OnConnectionFailedListener {
    private var mDialog: Dialog? = null
    private var isDialogShown = false
    private var disposable1: Disposable? = null
    private var verificationStatus = 2
    /**
     * Pending settings keyed by server setting name, with values sent unchanged by saveInfo; it is
     * null until the first onStart.
     */
    private var changes: HashMap<String, Any>? = null
    /**
     * The four lateinit clients are all set in onCreate; the lifecycle callbacks check
     * isInitialized only for the Google client.
     */
    private lateinit var mGoogleApiClient: GoogleApiClient
    private lateinit var faceBookCallbackManager: CallbackManager
    private lateinit var odnoklassniki: Odnoklassniki
    lateinit var twitterAuthClient: TwitterAuthClient

    companion object {
        /**
         * Request code that onActivityResult checks before the Instagram code, so an equal
         * IGAuthActivity.RESULT_IG_AUTH_CODE would be handled as a Google result.
         */
        private var RC_SIGN_IN = 1580
        private var urlExamplePhoto: String? = null
        /**
         * Reset to false in onDestroy.
         */
        private var isVerificationFragment = false
        private var myUserId = 0L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The Facebook SDK must be initialised before the callback manager is created and before
        // onViewCreated registers the LoginButton with it.
        FacebookSdk.sdkInitialize(context)
        faceBookCallbackManager = CallbackManager.Factory.create()

        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(
                getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        // enableAutoManage ties the client's connection to the host activity's lifecycle and
        // routes failures to onConnectionFailed here.
        mGoogleApiClient = GoogleApiClient.Builder(activity!!)
            .enableAutoManage(activity!!, this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()

        // ok
        val OK_APP_ID = getString(R.string.ok_app_id)
        val OK_APP_KEY = getString(R.string.ok_public_key)
        // onActivityResult looks the instance up again with Odnoklassniki.of(context) rather than
        // reading this field.
        odnoklassniki = Odnoklassniki.createInstance(context!!, OK_APP_ID, OK_APP_KEY)

        // tw
        val config = TwitterConfig.Builder(context)
            .build()
        // Twitter must be initialised before TwitterAuthClient is constructed, since the client
        // relies on the configured Twitter core.
        Twitter.initialize(config)
        twitterAuthClient = TwitterAuthClient()
    }


    override fun onStart() {
        super.onStart()
        showTabs(false)

        // Both requests are made only for a logged-in user, but onResume calls getVerifyList
        // without that check, so a logged-in user gets the list twice on each start-and-resume.
        if (loginService.value.isLoggedIn) {
            getVerifyList()
            getSettings()
        }

        // changes is created on the first start and kept afterwards, so switch changes made
        // before a later onStart are still saved. It must exist before the switch listener runs,
        // because that listener writes through changes!!.
        if (changes == null) changes = HashMap()
    }

    override fun onResume() {
        super.onResume()
        getVerifyList()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The layout's toolbar becomes the activity's action bar, and its title is cleared so only
        // the layout's own toolbarTitle text is shown.
        mainActivity!!.setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        mainActivity!!.supportActionBar!!.setTitle(null)

        // The back arrow saves pending switch changes first; saveInfo calls goBack only after the
        // save succeeds or when there is nothing to save.
        requireView().findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { saveInfo() }

        changeFontInTextViewBold(requireView().findViewById<TextView>(R.id.toolbarTitle))
        changeFontInTextViewBold(requireView().findViewById<TextView>(R.id.text))

        changeFontInTextView(requireView().findViewById<TextView>(R.id.text2))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.text3))

        changeFontInTextView(requireView().findViewById<TextView>(R.id.textFB))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.textVK))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.textOK))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.textGG))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.textTW))
        changeFontInTextView(requireView().findViewById<TextView>(R.id.textIG))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_verification, container, false)
    }

    /**
     * Only hides the actionVerification view; no request is made.
     */
    private fun getVerifiedStatus() {
        requireView().findViewById<TextView>(R.id.actionVerification).visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setting isChecked from code also fires this listener, so getSettings puts changes back
        // afterwards and a loaded HideLinkedAccounts = true is not recorded or sent by saveInfo.
        requireView().findViewById<SwitchCompat>(R.id.verificationSwitch).setOnCheckedChangeListener { _, isChecked -> changes!!["HideLinkedAccounts"] = isChecked}

        requireView().findViewById<LinearLayout>(R.id.fbLayout).setOnClickListener {
            // The row forwards the tap to the Facebook LoginButton, whose callback registered
            // below receives the login result.
            requireView().findViewById<LoginButton>(R.id.facebookImageView).performClick()
        }

        requireView().findViewById<LinearLayout>(R.id.vkLayout).setOnClickListener {
            VKSdk.login(activity!!, "email")
        }

        requireView().findViewById<LinearLayout>(R.id.okLayout).setOnClickListener {
            // The result of this request is handled in onActivityResult by the Odnoklassniki
            // branch.
            odnoklassniki.requestAuthorization(activity!!, "okauth://okYOUR_OK_APP_ID", OkAuthType.ANY, "VALUABLE_ACCESS")
        }

        requireView().findViewById<LinearLayout>(R.id.ggLayout).setOnClickListener {
            signIn()
        }

        requireView().findViewById<LinearLayout>(R.id.twLayout).setOnClickListener {
            // Clearing the active session makes authorize ask for a login again instead of reusing
            // an earlier session.
            TwitterCore.getInstance().getSessionManager().clearActiveSession();
            twitterAuthClient.authorize(activity, object : Callback<TwitterSession>() {
                override fun success(result: Result<TwitterSession>) {
                    val authToken = result.data.getAuthToken()
                    // Twitter gives a token and a secret, and the secret is passed as sessionKey.
                    verifySocialNetwork("TW", authToken.token, authToken.secret)
                }

                override fun failure(exception: TwitterException) {
                    Log.d(javaClass.name, "Can't autorize twitter${exception.message}")
                }
            })
        }

        requireView().findViewById<LinearLayout>(R.id.igLayout).setOnClickListener {
            // The token comes back as an extra in the result handled by the RESULT_IG_AUTH_CODE
            // branch of onActivityResult.
            startActivityForResult(Intent(context, IGAuthActivity::class.java), IGAuthActivity.RESULT_IG_AUTH_CODE)
        }

        requireView().findViewById<TextView>(R.id.actionVerification).setOnClickListener {
            getVerifiedStatus()
        }

        // setFragment makes the button start login from this fragment, so the result reaches this
        // fragment's onActivityResult, which passes it to faceBookCallbackManager and triggers the
        // callback below.
        requireView().findViewById<LoginButton>(R.id.facebookImageView).setFragment(this)
        requireView().findViewById<LoginButton>(R.id.facebookImageView).setReadPermissions(Arrays.asList("public_profile"))
        requireView().findViewById<LoginButton>(R.id.facebookImageView).registerCallback(faceBookCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                Log.d(javaClass.name, "FB access token received")
                verifySocialNetwork("FB", loginResult.accessToken.token)
            }
            override fun onCancel() {
            }
            override fun onError(exception: FacebookException) {
                Log.d(javaClass.name, "Can't register un FB" + exception.message)
            }
        })
    }



    private fun signIn() {
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * type is a two-letter provider code, and a missing sessionKey is sent as an empty string. The
     * request runs on a new thread and its result is handled on the main thread.
     */
    fun verifySocialNetwork(type: String, token: String, sessionKey: String? = null) {
        yammyService2.value.verifySocial(type, token, sessionKey ?: "").subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->

                if (response.isStatus) {
                    // Maps the code to the name stored as an Amplitude user property, for example
                    // "OK" gives "odnoklassniki"; an unknown code gives an empty name.
                    val typeAmp = when (type) {
                        "FB" -> "facebook"
                        "TW" -> "twitter"
                        "IG" -> "instagram"
                        "OK" -> "odnoklassniki"
                        "VK" -> "vkontakte"
                        "GG" -> "google"
                        else -> ""
                    }

                    val eventPropertiesSocial = JSONObject()
                    try {
                        eventPropertiesSocial.put("social_media_name", typeAmp)
                    } catch (exception: JSONException) {
                        exception.printStackTrace()
                        System.err.println("Invalid JSON");
                    }
                    // The property is set before the event is logged, so the event is recorded
                    // with the new social_media_name.
                    Amplitude.getInstance().setUserProperties(eventPropertiesSocial)
                    Amplitude.getInstance().logEvent("Social media add")
                    // Reloads the list so the newly linked provider's row shows as confirmed.
                    getVerifyList()
                } else {
                    // On a failed response, data is read as a map and its "localized" entry is
                    // shown as the toast text.
                    val err = (response.data as Map<String, String>)["localized"]
                    Log.d(javaClass.name, "Verify soсial $err")
                    App.toast(err!!)
                }

            }, { throwable ->
                Log.d(javaClass.name, "Can't verify social " + throwable.message)
                showProgress(false)
            })
    }

    /**
     * Every result goes to the Facebook and Twitter clients and to VKSdk, each of which checks the
     * request code itself. Only the Google, Instagram and Odnoklassniki branches are chosen here
     * by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        faceBookCallbackManager.onActivityResult(requestCode, resultCode, data)
        twitterAuthClient.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else if (requestCode == IGAuthActivity.RESULT_IG_AUTH_CODE) {
            // A cancelled or failed Instagram activity returns no data and shows an error;
            // otherwise the token extra is required.
            if (data == null) Toast.makeText(context!!.applicationContext, getString(R.string.error_instagram_auth), Toast.LENGTH_SHORT).show()
            else {
                val token = data.getStringExtra(IGAuthActivity.RESULT_IG_TOKEN)!!
                verifySocialNetwork("IG", token)
            }
        }

        VKSdk.onActivityResult(requestCode, resultCode, data, object : VKCallback<VKAccessToken> {
            override fun onResult(res: VKAccessToken?) {
                // A VK result without a token is dropped without a message.
                if (res != null && res.accessToken != null) verifySocialNetwork("VK", res.accessToken)
            }
            override fun onError(error: VKError?) {
                Toast.makeText(context!!.applicationContext, getString(R.string.error_vk_auth)+ " " + error, Toast.LENGTH_SHORT).show()
            }})

        // On success Odnoklassniki returns JSON whose access_token and session_secret_key are sent
        // as the token and sessionKey.
        if (Odnoklassniki.of(context!!).isActivityRequestOAuth(requestCode)) {
            Odnoklassniki.of(context!!).onAuthActivityResult(requestCode, resultCode, data, ContextOkListener(context!!,
                {_, json ->
                    verifySocialNetwork("OK", json.getString("access_token"), json.getString("session_secret_key"))
                },
                {_, s ->
                    Toast.makeText(context!!.applicationContext, getString(R.string.error_auth_odnokl) + " cancel " + s, Toast.LENGTH_SHORT).show()
                },
                    {_, s ->
                        Toast.makeText(context!!.applicationContext, getString(R.string.error_auth_odnokl) + " " + s, Toast.LENGTH_SHORT).show()
                    }))
        }
    }

    /**
     * Loads server settings and can only switch the hide option on, as the inline comments
     * explain.
     */
    private fun getSettings() {
        yammyService.value.getSettingsObservable()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val kept = HashMap(changes!!)
                response.data!!.apply {
                    // The setting can only turn the switch on. A false value, or a toggle not yet
                    // saved, leaves it as it is.
                    if (hideLinkedAccounts!! && !kept.containsKey("HideLinkedAccounts")) {
                        requireView().findViewById<SwitchCompat>(R.id.verificationSwitch).isChecked = true
                    }
                }
                changes = kept
            }, {
                Log.d(javaClass.name, "Can't settingsObservable" + it.message)
            })
    }

    /**
     * zipWith waits for both the verify list and the public profile response and emits them
     * together as one Pair, so the UI updates only when both have arrived.
     */
    private fun getVerifyList() {
        yammyService2.value.getVerifyList(0)
            .zipWith(yammyService.value.getPublicProfileInfoObservable(0, 0), BiFunction<ModelSimpleResponse<Any>, ModelSimpleResponse<String>, Pair<ModelSimpleResponse<Any>, ModelSimpleResponse<String>>> { model1, model2 ->  Pair(model1, model2)})
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->

                val list = response.second.data
                // The verification action is hidden on every successful reload.
                requireView().findViewById<TextView>(R.id.actionVerification).visibility = View.GONE

                if (response.first.isStatus && response.first.data != null){
                    // The list is matched by substring on its text form. For example, data printed
                    // as [VK, GG] marks VK and Google as confirmed and leaves the other four rows
                    // unchanged.
                    val listS = response.first.data.toString()
                    if (listS.contains("VK")) {
                        requireView().findViewById<ImageView>(R.id.iconVK).setImageResource(R.drawable.vk_new_normal)
                        requireView().findViewById<TextView>(R.id.textVK).setText(R.string.confirmed)
                        // An empty listener replaces the login action, so tapping a confirmed row
                        // does nothing.
                        requireView().findViewById<LinearLayout>(R.id.vkLayout).setOnClickListener { }
                    }
                    if (listS.contains("FB")) {
                        requireView().findViewById<ImageView>(R.id.iconFB).setImageResource(R.drawable.fb_new_normal)
                        requireView().findViewById<TextView>(R.id.textFB).setText(R.string.confirmed)
                        requireView().findViewById<LinearLayout>(R.id.fbLayout).setOnClickListener { }
                    }
                    if (listS.contains("TW")) {
                        requireView().findViewById<ImageView>(R.id.iconTW).setImageResource(R.drawable.twitter_new_normal)
                        requireView().findViewById<TextView>(R.id.textTW).setText(R.string.confirmed)
                        requireView().findViewById<LinearLayout>(R.id.twLayout).setOnClickListener { }
                    }
                    if (listS.contains("IG")) {
                        requireView().findViewById<ImageView>(R.id.iconIG).setImageResource(R.drawable.insta_new_normal)
                        requireView().findViewById<TextView>(R.id.textIG).setText(R.string.confirmed)
                        requireView().findViewById<LinearLayout>(R.id.igLayout).setOnClickListener { }
                    }
                    if (listS.contains("OK")) {
                        requireView().findViewById<ImageView>(R.id.iconOK).setImageResource(R.drawable.ok_new_normal)
                        requireView().findViewById<TextView>(R.id.textOK).setText(R.string.confirmed)
                        requireView().findViewById<LinearLayout>(R.id.okLayout).setOnClickListener { }
                    }
                    if (listS.contains("GG")) {
                        requireView().findViewById<ImageView>(R.id.iconGG).setImageResource(R.drawable.google_new_normal)
                        requireView().findViewById<TextView>(R.id.textGG).setText(R.string.confirmed)
                        requireView().findViewById<LinearLayout>(R.id.ggLayout).setOnClickListener { }
                    }
                }

                // Progress is cleared on both the success and error paths.
                showProgress(false)
            }, {
                Log.d(javaClass.name, "Can't getVerifyList" + it.message)
                showProgress(false)
            })
    }


    private fun saveInfo() {
        // The whole changes map is sent only when it has at least one entry. On a save error the
        // screen stays open and the error is only logged.
        if (changes!!.size > 0) {
            yammyService.value.saveSettingsObservable(changes!!)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    goBack()
                }, {
                    Log.d(javaClass.name, "Can't saveSettingsObservable" + it.message)
                })
        } else {
            goBack()
        }
    }

    /**
     * getResult throws ApiException when Google sign-in failed, and its status code is shown. On
     * success the ID token requested in onCreate is sent as the "GG" token.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            // Signed in successfully
            verifySocialNetwork("GG", account?.idToken.toString())

        } catch (e: ApiException) {
            Toast.makeText(context!!.applicationContext, getString(R.string.error_google_auth) + " " + e.statusCode, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Toast.makeText(context!!.applicationContext, getString(R.string.error_google_auth) + " " + connectionResult.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun onPause() {
        super.onPause()

        // onPause and onStop disconnect only a connected client, while onDestroy stops
        // auto-management even when the client is not connected.
        if (this::mGoogleApiClient.isInitialized && mGoogleApiClient.isConnected) {
            mGoogleApiClient.stopAutoManage(activity!!)
            mGoogleApiClient.disconnect()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Logs out of Facebook so a later visit starts a fresh Facebook login. It also clears
        // CameraNewFragmen.photoUri and the isVerificationFragment flag shared through the
        // companion object.
        LoginManager.getInstance().logOut();
        CameraNewFragmen.photoUri = null
        isVerificationFragment = false
        if (this::mGoogleApiClient.isInitialized) {
            mGoogleApiClient.stopAutoManage(activity!!)
            mGoogleApiClient.disconnect()
        }
    }

    override fun onStop() {
        super.onStop()
        if (this::mGoogleApiClient.isInitialized && mGoogleApiClient.isConnected) {
            mGoogleApiClient.stopAutoManage(activity!!)
            mGoogleApiClient.disconnect()
        }
    }
}

/*
 * Runs the last step of a password reset. The user types a new password twice, it is checked
 * locally, and it is sent along with the phone, email and code passed in as arguments. If that
 * succeeds, the app signs in with the new password. newInstance packs those values into the
 * argument bundle, and onStart reads them back, styles the views, sets up the toolbar and wires
 * the listeners. onStart must fill the fields before the button is pressed, because its handler
 * force-unwraps email, phone and code.
 */
package com.velrato.yammypremium.fragments.login

import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.home.HomeFragment
import com.velrato.yammypremium.helper.ResponseHandler
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyPublicService
import com.velrato.yammypremium.utils.DrawableClickListener

class ResetPasswordFragment : BaseFragment() {

    /**
     * newInstance and onStart must use these same keys to write and read the arguments.
     */
    companion object {
        val LOG_TAG: String = "SignInFragment"

        val ARG_PHONE = "phone"
        val ARG_EMAIL = "email"
        val ARG_CODE = "code"
        val ARG_LATITUDE = "latitude"
        val ARG_LONGITUDE = "longitude"

        /**
         * onStart expects every one of these arguments; without them, arguments is null and
         * onStart throws at its first arguments!! read.
         */
        fun newInstance(phone:String,email:String,code:String,latitude:Double,longitude:Double): ResetPasswordFragment {
            val args = Bundle()
            args.putString(ARG_PHONE, phone)
            args.putString(ARG_EMAIL, email)
            args.putString(ARG_CODE, code)
            args.putDouble(ARG_LATITUDE, latitude)
            args.putDouble(ARG_LONGITUDE, longitude)

            val fragment = ResetPasswordFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Filled from the arguments in onStart. pass keeps the trimmed new password so the login that
     * follows uses exactly the value sent in the change request.
     */
    var phone: String? = null
    var email: String? = null
    var code: String? = null
    var pass: String? = null

    /**
     * Bundle.getDouble returns 0.0 for a missing key, the same as these defaults.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; all wiring waits for onStart, once view is available.
        return inflater.inflate(R.layout.fragment_reset_password, container, false)
    }

    /**
     * Runs on every start, so the arguments are read again and each listener is set again; a
     * set*Listener call replaces the previous listener rather than adding a second one.
     */
    override fun onStart() {
        super.onStart()
        changeFontInTextView(view!!.findViewById(R.id.text))
        changeFontInTextView(view!!.findViewById(R.id.text2))
        changeFontInTextView(view!!.findViewById(R.id.tvBackToEnter))
        changeFontInTextViewBold(view!!.findViewById(R.id.enterButton))
        phone = arguments!!.getString(ARG_PHONE)
        email = arguments!!.getString(ARG_EMAIL)
        code = arguments!!.getString(ARG_CODE)
        latitude = arguments!!.getDouble(ARG_LATITUDE)
        longitude = arguments!!.getDouble(ARG_LONGITUDE)

        // Hides the tabs and makes this fragment's toolbar the activity's action bar, with a back
        // arrow and no title.
        showTabs(false)
        view!!.findViewById<Toolbar>(R.id.toolbar)!!.navigationIcon = ContextCompat.getDrawable(context!!,R.drawable.arrow_back_icon)
        mainActivity!!.setSupportActionBar(view!!.findViewById(R.id.toolbar))
        mainActivity!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mainActivity!!.supportActionBar!!.title = null

        view!!.findViewById<Toolbar>(R.id.toolbar)!!.setNavigationOnClickListener {
            goBack()
        }

        // Tapping the field's right-hand icon toggles the text between masked and shown.
        view!!.findViewById<EditText>(R.id.editTextNewPass).setOnTouchListener(object :
                DrawableClickListener.RightDrawableClickListener(view!!.findViewById<EditText>(R.id.editTextNewPass)) {
            override fun onDrawableClick(): Boolean {
                val passField = view!!.findViewById<EditText>(R.id.editTextNewPass)
                passField.transformationMethod = if (passField.transformationMethod is PasswordTransformationMethod) null else PasswordTransformationMethod()
                return true
            }
        })
        view!!.findViewById<EditText>(R.id.editTextConfirmPass).setOnTouchListener(object :
                DrawableClickListener.RightDrawableClickListener(view!!.findViewById<EditText>(R.id.editTextConfirmPass)) {
            override fun onDrawableClick(): Boolean {
                val passField = view!!.findViewById<EditText>(R.id.editTextConfirmPass)
                passField.transformationMethod = if (passField.transformationMethod is PasswordTransformationMethod) null else PasswordTransformationMethod()
                return true
            }
        })
        view!!.findViewById<TextView>(R.id.enterButton).setOnClickListener(object:View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty field stops here, before the length and match checks run.
                if (view!!.findViewById<EditText>(R.id.editTextNewPass).text.length == 0|| view!!.findViewById<EditText>(R.id.editTextConfirmPass).text.length==0){
                    App.toast(context!!.getString(R.string.pass_not_match2))
                    return
                }
                // Minimum is 4 characters, counted after trimming: "abc" and "abc " are rejected,
                // "abcd" passes.
                if (view!!.findViewById<EditText>(R.id.editTextNewPass).text.trim().length<4){
                    App.toast(context!!.getString(R.string.password_to_short))
                    return
                }
                // The two fields are compared as typed, untrimmed: "abcd" and "abcd " do not
                // match. When they do match, the trimmed text is what gets sent.
                if (view!!.findViewById<EditText>(R.id.editTextNewPass).text.toString()==view!!.findViewById<EditText>(R.id.editTextConfirmPass).text.toString()){
                    pass = view!!.findViewById<EditText>(R.id.editTextConfirmPass).text.toString().trim()
                    // The request runs asynchronously through enqueue; ResponseHandler passes a
                    // success flag, the parsed response and a message.
                    yammyPulicService.value
                            .changePassword(email!!,phone!!,code!!,pass!!)
                            .enqueue(ResponseHandler { success, response: ModelSimpleResponse<Boolean>?, message: String ->
                                if (!success) {
                                    // The failure's message is shown (a refused code comes back
                                    // as one too).
                                    App.toast(message)
                                    showProgress(false)
                                    return@ResponseHandler
                                } else {
                                    // After the change succeeds, this logs in with the same email,
                                    // trimmed password and phone. On success, the activity's
                                    // checkFillProfile decides the next screen; on failure, the
                                    // message is shown.
                                    loginService.value.login(email!!, pass!!,phone!!,object:LoginService.YammyLoginCallback{
                                        override fun onSuccess() {
                                            Toast.makeText(context,"Login success", Toast.LENGTH_SHORT).show()
                                            mainActivity!!.checkFillProfile()}
                                        override fun onFailure(message: String) {
                                            App.toast(message) }
                                    })
                                    // Called as soon as login(...) returns, without waiting for
                                    // its callback.
                                    showProgress(false)
                                    return@ResponseHandler
                                }
                            })
                }
                else {
                    // Reached when both fields are filled and long enough but differ.
                    App.toast(context!!.getString(R.string.pass_not_match))
                }

            }

        })
        view!!.findViewById<TextView>(R.id.tvBackToEnter).setOnClickListener{

        }
    }
}

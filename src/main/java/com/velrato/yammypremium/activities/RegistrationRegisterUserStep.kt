package com.velrato.yammypremium.activities

import com.velrato.yammypremium.helper.RegisterHandler
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import java.util.Calendar

/**
 * The native registration call of RegistrationActivity's last step: it sends what the earlier
 * steps stored (reg_name, reg_birth_*, reg_gender) with the login and password, and hands the
 * answer to [handler].
 */
internal class RegistrationRegisterUserStep(val handler: RegisterUserResultHandler) {

    /**
     * A login with "@" is the e-mail, anything else the phone. BirthDate goes in seconds, as the
     * profile update sends it; the interest is the other sex.
     */
    fun run(registerHandler: RegisterHandler, login: String, password: String) {
        val activity = handler.activity
        val isEmail = login.contains("@")
        val sexId = SharedPreferencesHelper.get(activity, "reg_gender", 1)
        val calendar = Calendar.getInstance()
        calendar.set(
                Integer.parseInt(SharedPreferencesHelper.get(activity, "reg_birth_year", "2002")),
                Integer.parseInt(SharedPreferencesHelper.get(activity, "reg_birth_month", "1")) - 1,
                Integer.parseInt(SharedPreferencesHelper.get(activity, "reg_birth_day", "1")))
        registerHandler.registerEmailOrPhoneWithOutPhoto(
                SharedPreferencesHelper.get(activity, "reg_name", ""),
                sexId.toLong(),
                calendar.timeInMillis / 1000,
                if (sexId == 1) "2" else "1",
                if (isEmail) login else "",
                if (isEmail) "" else login,
                password,
                "false",
                handler)
    }
}

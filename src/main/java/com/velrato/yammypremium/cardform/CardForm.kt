package com.velrato.yammypremium.cardform

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.velrato.yammypremium.R
import java.util.Calendar

/**
 * A card entry form: number, holder name, expiry month and year, CVC and a pay button. The pay
 * listener is called only with a card whose fields all pass the checks below; a field that fails
 * gets an error mark and nothing is sent.
 */
class CardForm @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var payBtnClickListner: OnPayBtnClickListner? = null

    internal val numberField = field(R.string.card_form_number, InputType.TYPE_CLASS_NUMBER, 23)
    internal val nameField = field(R.string.card_form_holder,
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, 64)
    internal val monthField = field(R.string.card_form_month, InputType.TYPE_CLASS_NUMBER, 2)
    internal val yearField = field(R.string.card_form_year, InputType.TYPE_CLASS_NUMBER, 4)
    internal val cvcField = field(R.string.card_form_cvc,
        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD, 4)
    internal val payButton = Button(context)

    init {
        orientation = VERTICAL
        addView(numberField, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(nameField, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val row = LinearLayout(context)
        row.orientation = HORIZONTAL
        row.addView(monthField, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(yearField, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(cvcField, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        payButton.gravity = Gravity.CENTER
        addView(payButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setAmount(null)
        payButton.setOnClickListener {
            readCard()?.let { payBtnClickListner?.onClick(it) }
        }
    }

    /**
     * Shows the amount on the pay button, or a plain "Pay" when there is none.
     */
    fun setAmount(amount: String?) {
        payButton.text = if (amount.isNullOrEmpty()) context.getString(R.string.card_form_pay_plain)
        else context.getString(R.string.card_form_pay, amount)
    }

    /**
     * The card in the fields, or null when a field is wrong (that field is marked).
     */
    internal fun readCard(): Card? {
        val invalid = context.getString(R.string.card_form_invalid)
        val number = numberField.text.toString().replace(" ", "")
        val name = nameField.text.toString().trim()
        val month = monthField.text.toString().toIntOrNull()
        var year = yearField.text.toString().toIntOrNull()
        val cvc = cvcField.text.toString()
        if (year != null && year < 100) year += 2000

        var ok = true
        if (!isValidNumber(number)) { numberField.error = invalid; ok = false }
        if (name.isEmpty()) { nameField.error = invalid; ok = false }
        if (month == null || month !in 1..12) { monthField.error = invalid; ok = false }
        if (year == null || month == null || isExpired(month, year)) { yearField.error = invalid; ok = false }
        if (!cvc.matches(Regex("\\d{3,4}"))) { cvcField.error = invalid; ok = false }
        if (!ok) return null
        return Card(number, name, month!!, year!!, cvc)
    }

    private fun field(hint: Int, type: Int, maxLength: Int): EditText {
        val edit = EditText(context)
        edit.setHint(hint)
        edit.inputType = type
        edit.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        edit.setSingleLine()
        return edit
    }

    companion object {
        /**
         * 13 to 19 digits that pass the Luhn check.
         */
        fun isValidNumber(number: String): Boolean {
            if (!number.matches(Regex("\\d{13,19}"))) return false
            var sum = 0
            number.reversed().forEachIndexed { i, c ->
                var d = c - '0'
                if (i % 2 == 1) {
                    d *= 2
                    if (d > 9) d -= 9
                }
                sum += d
            }
            return sum % 10 == 0
        }

        /**
         * A card is valid through the last day of its expiry month.
         */
        fun isExpired(month: Int, year: Int, now: Calendar = Calendar.getInstance()): Boolean {
            val nowYear = now.get(Calendar.YEAR)
            val nowMonth = now.get(Calendar.MONTH) + 1
            return year < nowYear || (year == nowYear && month < nowMonth)
        }
    }
}

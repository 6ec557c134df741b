/*
 * Builds a card entry form entirely in code. It stacks single-line EditTexts vertically, with
 * month, year and CVC sharing one row in equal thirds, and puts a pay button below. The form's
 * only output is the pay button click. The click reads the fields into a Card and passes it to the
 * listener when one is set, with no validation first.
 */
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

/**
 * A card entry form: number, holder name, expiry month and year, CVC and a pay button that hands the
 * typed card to the pay listener.
 */
class CardForm @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * While this is null, taps on the pay button do nothing.
     */
    var payBtnClickListner: OnPayBtnClickListner? = null

    /**
     * The length filter counts typed spaces too, although readCard strips them from the number.
     */
    private val numberField = field(R.string.card_form_number, InputType.TYPE_CLASS_NUMBER, 23)
    private val nameField = field(R.string.card_form_holder,
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, 64)
    private val monthField = field(R.string.card_form_month, InputType.TYPE_CLASS_NUMBER, 2)
    private val yearField = field(R.string.card_form_year, InputType.TYPE_CLASS_NUMBER, 4)
    private val cvcField = field(R.string.card_form_cvc,
        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD, 4)
    private val payButton = Button(context)

    init {
        orientation = VERTICAL
        addView(numberField, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(nameField, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val row = LinearLayout(context)
        row.orientation = HORIZONTAL
        // Each field has width 0 and weight 1, so the three fields split the row's width equally.
        row.addView(monthField, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(yearField, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(cvcField, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        payButton.gravity = Gravity.CENTER
        addView(payButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Sets the plain label so the button has text before any amount is given.
        setAmount(null)
        payButton.setOnClickListener {
            payBtnClickListner?.onClick(readCard())
        }
    }

    /**
     * Shows the amount on the pay button, or a plain "Pay" when there is none.
     */
    fun setAmount(amount: String?) {
        payButton.text = if (amount.isNullOrEmpty()) context.getString(R.string.card_form_pay_plain)
        else context.getString(R.string.card_form_pay, amount)
    }

    /** The card as typed; a two-digit year counts in this century. */
    private fun readCard(): Card {
        // Empty or non-numeric text becomes 0, and the same goes for the month. Example: year "27"
        // is below 100, so it becomes 2027. "2027" stays 2027. An empty field gives 0, which then
        // becomes 2000.
        val year = yearField.text.toString().toIntOrNull() ?: 0
        return Card(numberField.text.toString().replace(" ", ""), nameField.text.toString().trim(),
            monthField.text.toString().toIntOrNull() ?: 0, if (year < 100) year + 2000 else year, cvcField.text.toString())
    }

    /**
     * Each field gets its hint, input type and a LengthFilter. Assigning the filters array
     * replaces any filters the EditText had before.
     */
    private fun field(hint: Int, type: Int, maxLength: Int): EditText {
        val edit = EditText(context)
        edit.setHint(hint)
        edit.inputType = type
        edit.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        edit.setSingleLine()
        return edit
    }
}

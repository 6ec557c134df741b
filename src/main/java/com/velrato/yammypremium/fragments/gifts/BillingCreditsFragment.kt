/*
 * Shows a list of credit packs loaded from the backend and lets the user buy one or share a link
 * on VK. onViewCreated builds the adapter before onStart or onResume run, so activeServices is set
 * before getCoinsList fills it. For a logged-in user, onStart and onResume both hide the tabs and
 * reload the list, and onStart also logs an Amplitude screen view. A tap on an item either opens
 * the VK share dialog or passes the item to the main activity's payment picker. onDestroy releases
 * the list subscription.
 */
package com.velrato.yammypremium.fragments.gifts

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amplitude.api.Amplitude
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.NewBillingCreditsAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.main.edit_profile.MyServicesFragment
import com.velrato.yammypremium.models.Credit
import com.velrato.yammypremium.models.ModelsResponse
import com.velrato.yammypremium.network.quick_pay.PaymentType
import com.vk.sdk.api.VKError
import com.vk.sdk.dialogs.VKShareDialog
import com.vk.sdk.dialogs.VKShareDialogBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class BillingCreditsFragment : BaseFragment() {


    /**
     * Set in onViewCreated. getCoinsList touches it only from onStart or onResume, which come
     * later.
     */
    private lateinit var activeServices: NewBillingCreditsAdapter

    /**
     * Each getCoinsList call overwrites this, and onDestroy disposes whatever it holds last.
     */
    private var disposableCredits: Disposable? = null


    override fun onStart() {
        super.onStart()
        showTabs(false)
        if (loginService.value.isLoggedIn()) {
            getCoinsList()
        }
        sendEvent()

    }

    /**
     * The user property is set before the event is logged, so the event carries tab_name.
     */
    fun sendEvent(){
        var obj = JSONObject()
        try {
            obj.put("tab_name", "credits_pacs")
        } catch (e: JSONException) {
            e.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(obj);
        Amplitude.getInstance().logEvent("Billing and payments screen view")
    }

    /**
     * onResume follows onStart, so a fresh start requests the list from both.
     */
    override fun onResume() {
        super.onResume()
        showTabs(false)

        if (loginService.value.isLoggedIn()) {
            getCoinsList()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_for_billing_credits, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Items titled "vk" open the share dialog. Any other title opens the payment picker as a
        // CUSTOM payment, with f converted to Int and an empty completion callback.
        activeServices = NewBillingCreditsAdapter(apiChanger) { title, description, f, image, details, itemId, servId ->
            if (title == "vk") {
                makeVkShare()
            } else {
                mainActivity?.showSelectPaymentMethod(PaymentType.CUSTOM, itemId, false, f.toInt()) {
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvCredits).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvCredits).adapter = activeServices

    }


    private fun getCoinsList() {
        // The request runs on a new thread and delivers its result on the main thread, because
        // setList touches views.
        disposableCredits = yammyService.value.getCreditsListObservable(1)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: ModelsResponse<Credit> ->
                activeServices.setList(
                    t.data ?: throw NullPointerException()
                )
            }, { e: Throwable ->
                Log.d(this::class.java.name, "Can't getCreditsListObservable" + e.message)
            })


    }

    /**
     * The action argument is not read. The buttons do fixed things.
     */
    private fun showDialogAction(dialogTitle: String, firstBtn: String, secondBtn: String, action: String) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_with_action)

        // The transparent background and full-screen layout let dialog_with_action draw its own
        // card over a dimmed screen.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setDimAmount(0.2f)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT)

        val title: TextView = dialog.findViewById(R.id.title)

        title.typeface = App.fontNormal
        title.text = dialogTitle

        val firstButton: TextView = dialog.findViewById(R.id.firstButtonText)

        firstButton.typeface = App.fontNormal
        firstButton.text = firstBtn

        val secondButton: TextView = dialog.findViewById(R.id.secondButtonText)

        secondButton.typeface = App.fontNormal
        secondButton.text = secondBtn

        firstButton.setOnClickListener {
            dialog.dismiss()
        }

        // The dialog is dismissed before navigating to MyServicesFragment, so it does not stay
        // over the new screen.
        secondButton.setOnClickListener {
            dialog.dismiss()
            replaceFragment(MyServicesFragment(), true)
        }
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposableCredits?.dispose()
    }


    /**
     * All three listener callbacks are empty, so a completed, cancelled or failed share changes
     * nothing here.
     */
    private fun makeVkShare() {
        VKShareDialogBuilder()
            .setText("Yammy Premium dating")
            .setAttachmentLink("Yammy Premium dating", "https://dating-app.example/")
            .setShareDialogListener(object : VKShareDialog.VKShareDialogListener {
                override fun onVkShareComplete(postId: Int) {
                    // Пост успешно опубликован
                }

                override fun onVkShareCancel() {
                    // Пользователь отменил публикацию
                }

                override fun onVkShareError(error: VKError) {
                    // Произошла ошибка
                }
            })
            .show(fragmentManager, "VK_SHARE_DIALOG")
    }

}

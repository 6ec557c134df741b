/*
 * Shows a dialog that lists two fixed endpoint URLs and marks the one equal to the current
 * endpoint held by the injected APIChanger. initApiModel builds the rows, initApiList puts them in
 * an adapter and attaches a listener. A pick switches the endpoint, moves the adapter's marker and
 * resets stored settings. The process is restarted only later, when the fragment is destroyed
 * outside a configuration change.
 */
package com.velrato.yammypremium.dialog

import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.ApiChangerActionListener
import com.velrato.yammypremium.ApiChangerDialogAdapter
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.api.APIModel
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.utils.SharedPreferencesHelper

/**
 * A row counts as current only on an exact string match with apiChanger.currentApi, so the scheme
 * and the trailing slash must match too.
 */
const val BASE_API = "https://api.app.example/"
const val TEST_API = "http://test.app.example/"

class ApiChangerDialogFragment : DialogFragment() {

    private val kodein = LazyKodein(appKodein)
    /**
     * Resolved lazily from the application container on first access, which here is initApiModel
     * during onCreateView.
     */
    private val apiChanger: APIChanger by kodein.instance()

    private var apiList: RecyclerView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val contentView = inflater.inflate(R.layout.dialog_fragment_api_changer, container)
        apiList = contentView.findViewById(R.id.apiList)
        initApiList()
        return contentView
    }

    private fun initApiList() {
        val apiChangerAdapter = ApiChangerDialogAdapter(initApiModel())
        apiList?.apply {
            adapter = apiChangerAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }.also {
            apiChangerAdapter.setActionListener(object : ApiChangerActionListener {
                override fun changeApi(url: String) {
                    // The endpoint is switched before the adapter is told, so the marker never
                    // points at a URL the changer has not accepted; no restart happens here.
                    apiChanger.changeApi(url)
                    apiChangerAdapter.updateApi(url)
                    SharedPreferencesHelper.resetSetting(requireContext())
                }
            })
        }
    }

    // Relaunches the app in a fresh task and kills the current process
    private fun triggerRestart() {
        val mStartActivity =
            requireActivity().baseContext.packageManager.getLaunchIntentForPackage(
                requireActivity().baseContext.packageName
            )?.apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        // With no launch intent for the package nothing is started, but the process is still
        // killed below.
        mStartActivity?.let {
            startActivity(it)
        }
        Process.killProcess(Process.myPid())
    }

    private fun initApiModel(): ArrayList<APIModel> {
        val apiModels = ArrayList<APIModel>()
        val apiList = ArrayList<String>()
        apiList.add(BASE_API)
        apiList.add(TEST_API)

        for (api in apiList) {
            // Example: with currentApi equal to TEST_API this gives [(BASE_API, false), (TEST_API,
            // true)]; if it matches neither URL, no row is marked.
            apiModels.add(APIModel(api, apiChanger.currentApi == api))
        }
        return apiModels
    }

    /**
     * Runs on every destroy other than a configuration change, whether or not an endpoint was
     * picked, so closing the dialog always restarts the process.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Only a configuration change such as rotation skips the restart; a null activity compares
        // as not equal to true and so counts as not changing.
        if (activity?.isChangingConfigurations != true) {
            triggerRestart()
        }
    }
}

/*
 * Shows the account binding settings screen: it loads "/accountList", fills one grid with
 * login-method rows and another with question entries, and lets the user bind or unbind each
 * method. lazyInit starts the first request, and its success handler passes the response to
 * fillData, which refreshes both adapters and the shared list field. Tapping a method row goes
 * through onFunEvent to a third-party auth manager or to the mobile binding dialog. After a
 * successful bind or unbind the list is requested again, so the rows reflect server state.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.account_band

import android.os.Bundle
import android.util.Log
import android.view.View

import com.blankj.utilcode.util.DebouncingUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

import java.util.Locale

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.third_auth.FaceBookSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.GoogleSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.LineSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.SevenPlayTwitterManager
import net.selvobex.lk.vena.funds.components.statelayout.StateLayout
import net.selvobex.lk.vena.funds.components.xview.XGridLayout
import net.selvobex.lk.vena.funds.components.xview.adapter.CommAdapter
import net.selvobex.lk.vena.funds.components.xview.adapter.XQuickViewHolder
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.profile.account_band.bean.AccountBandSettingData
import net.selvobex.lk.vena.reword.sub_page.profile.account_band.bean.AccountBandSettingList
import net.selvobex.lk.vena.reword.sub_page.profile.account_band.bean.AccountBandSettingQuestion

class AccountBandSettingPaper : KBasePaper(), View.OnClickListener {
    private var funListAdapter: CommAdapter<AccountBandSettingList>? = null
    private var questionListAdapter: CommAdapter<AccountBandSettingQuestion>? = null
    private var funList: XGridLayout? = null
    private var questionList: XGridLayout? = null
    /**
     * Copy of the current method rows; convert reads its size to hide the divider on the last row,
     * so fillData refills it before the adapter is updated.
     */
    val list = mutableListOf<AccountBandSettingList>()
    private var mLoading: StateLayout? = null
    /**
     * Holds the open mobile binding dialog; while it is non-null another tap on the Mobile row
     * does nothing.
     */
    private var mAccountBand: AccountBandWithMobileDialog? = null

    companion object {
        private const val TAG = "AccountBandSettingFragm"
        fun newInstance(): AccountBandSettingPaper {
            val bundle = Bundle()
            val fragment = AccountBandSettingPaper()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.lk_account_band_setting_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener(this)
        funList = view.findViewById(R.id.funList)
        questionList = view.findViewById(R.id.questionList)
        mLoading = view.findViewById(R.id.mLoading)
        funListAdapter = object : CommAdapter<AccountBandSettingList>(
            _mActivity,
            R.layout.lk_account_band_setting_fun_list
        ) {
            override fun convert(
                helper: XQuickViewHolder?,
                item: AccountBandSettingList?,
                position: Int
            ) {
                // The icon is logIn when isLogin equals onBandOver, otherwise noLogin or an empty
                // string; the divider shows only when position < list.size - 1, so with 3 rows
                // positions 0 and 1 show it and position 2 hides it.
                helper?.setText(R.id.mTxt, item?.name)?.setImgNet(
                    R.id.mImg, if (item?.isLogin == AccountBandSettingList.onBandOver) item.logIn else item?.noLogin ?: ""
                )?.setVisible(
                    R.id.mLine, position < list.size - 1
                )?.setOnClickListener { view ->
                    if (DebouncingUtils.isValid(view)) {
                        onFunEvent(item)
                    }
                }
            }
        }
        funList?.adapter = funListAdapter
        questionListAdapter = object : CommAdapter<AccountBandSettingQuestion>(
            _mActivity,
            R.layout.lk_account_band_setting_question_list
        ) {
            override fun convert(
                helper: XQuickViewHolder?,
                item: AccountBandSettingQuestion?,
                position: Int
            ) {
                helper?.setText(R.id.mTitle, item?.title)
                    ?.setText(R.id.mDesTv, item?.description)
            }
        }
        questionList?.adapter = questionListAdapter
    }

    override fun lazyInit() {
        super.lazyInit()
        // fillData writes into the adapters built in onInitView, so the request must not run
        // before they exist.
        requestBandSetting()
    }

    /**
     * A null item, a null id or an id matching none of the branches does nothing; third-party ids
     * forward their AuthData to accountThird, while Mobile only reloads the list after the dialog
     * reports success.
     */
    private fun onFunEvent(item: AccountBandSettingList?) {
        Log.d(TAG, "onFunEvent: id ${item?.id}")
        Log.d(TAG, "onFunEvent: name ${item?.name}")
        if (item != null && item.id != null) {
            when (item.id) {
                AccountBandSettingList.FaceBook -> {
                    onFaceBook {
                        accountThird(item, it)
                    }
                }
                AccountBandSettingList.Line -> {
                    onLine {
                        accountThird(item, it)
                    }
                }
                AccountBandSettingList.Google -> {
                    onGoogle {
                        accountThird(item, it)
                    }
                }
                AccountBandSettingList.Mobile -> {
                    onMobile {
                        requestBandSetting()
                    }
                }
                AccountBandSettingList.Twitter -> {
                    onTwitter {
                        accountThird(item, it)
                    }
                }
            }
        }
    }

    private fun onMobile(result: () -> Unit) {
        if (mAccountBand == null) {
            mAccountBand = AccountBandWithMobileDialog.newInstance()
            // The callback clears mAccountBand whether or not binding succeeded, so the next tap
            // can open a fresh dialog; only a true result triggers the reload.
            mAccountBand?.isBindOver = {
                if (it) {
                    result()
                }
                mAccountBand = null
            }
            mAccountBand?.show(childFragmentManager, "AccountBandWithMobileDialog")
        }
    }

    private fun onFaceBook(result: (AuthData) -> Unit) {
        FaceBookSdkManager.getInstance().resultRegister(_mActivity) {
            result(it)
        }
    }

    private fun onLine(result: (AuthData) -> Unit) {
        LineSdkManager.getInstance().auth(_mActivity) {
            result(it)
        }
    }

    private fun onGoogle(result: (AuthData) -> Unit) {
        GoogleSdkManager.getInstance().auth(_mActivity) {
            result(it)
        }
    }

    private fun onTwitter(result: (AuthData) -> Unit) {
        // Only the success callback is implemented here, so result runs only when the Twitter
        // login returns AuthData.
        SevenPlayTwitterManager.getInstance().logIn(_mActivity, object :
            SevenPlayTwitterManager.AuthTwitterCallback {
            override fun success(authData: AuthData) {
                result(authData)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
        }
    }

    private fun fillData(response: AccountBandSettingData?) {
        // A null response, or one with a null list, leaves list empty and passes null to
        // replaceAll.
        list.clear()
        list.addAll(response?.list ?: listOf())
        funListAdapter?.replaceAll(response?.list)
        questionListAdapter?.replaceAll(response?.questionList)
        // The grid's maximum item count matches the returned row count, for example 4 rows give
        // setMaxItem(4); it falls back to 10 when the response or its list is null.
        funList?.setMaxItem(if (response != null && response.list != null) {
            response.list!!.size
        } else 10)
        // Same rule for the question grid: its size, or 10 when the response or questionList is
        // null.
        questionList?.setMaxItem(if (response != null && response.questionList != null) {
            response.questionList!!.size
        } else 10)
    }

    private fun requestBandSetting() {
        // The state layout switches to loading on every call, including reloads after a bind, and
        // then to content or error depending on the callback.
        mLoading?.showLoading()
        post("/accountList").asyncObj(ModulesClazz(AccountBandSettingData::class.java)) {
            success { response ->
                mLoading?.showContent()
                fillData(response)
            }
            failure {
                mLoading?.apply {
                    // On failure the server message is shown in the error state; on cancel the
                    // fixed no-network string is shown instead.
                    setErrorTextEx(it.msg)
                    showError()
                }
            }
            cancel {
                mLoading?.apply {
                    setErrorTextEx(LKAccording.getContext().getString(R.string.lk_str_not_network))
                    showError()
                }
            }
        }
    }

    private fun accountThird(item: AccountBandSettingList, it: AuthData) {
        // The action is "unbind" when the row is currently bound (isLogin equals onBandOver) and
        // "bind" otherwise, so the same tap toggles the binding.
        post("/accountThird").addParam("type", if (item.isLogin == AccountBandSettingList.onBandOver) "unbind" else "bind")
            .addParam("login_type", item.name.lowercase(Locale.ROOT))
            .addParam("openid_login_type", it.mOpenID)
            .addParam("nickname", it.mNickName)
            .asyncJsonString(_mActivity, true) {
                successRaw {
                    // The response body is ignored; a fresh "/accountList" request refreshes the
                    // icons to show the new binding state.
                    requestBandSetting()
                }
                failure {
                    // Errors are reported as a toast and the list is left as it was, unlike
                    // requestBandSetting, which switches to the error layout.
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                cancel {
                    ToastView.toastInfo(
                        _mActivity, _mActivity.getString(R.string.lk_str_not_network)
                    )
                }
            }
    }

}

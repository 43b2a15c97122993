/*
 * Shows the profile tab as a 3-column grid of function items under a ProfileHeaderView header.
 * Data comes from a POST to /userMainCenter, made when the page requests network data and again on
 * becoming visible if the static userInfoChanged flag is set. A successful response fills the
 * header, shows content and passes the list through loadListData, which fills in the cache-size
 * text on the cache item first. Item taps go by id to a sub-page, clear the cache and refetch, or
 * open the item's URL either in the in-app web view or an external browser.
 */
package net.selvobex.lk.vena.reword.sub_page.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.Formatter
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.game.network.callback.success
import com.example.game.network.callback.failure
import com.example.game.network.callback.cancel
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.example.game.network.ext.getReq

import kotlin.jvm.JvmStatic

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.funds.util.ACache
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.PresentPackSubPageIdeal
import net.selvobex.lk.vena.reword.sub_page.profile.account_band.AccountBandSettingPaper
import net.selvobex.lk.vena.reword.sub_page.profile.account_setting.AccountSettingPaper
import net.selvobex.lk.vena.reword.sub_page.profile.password_setting.PasswordSettingPaper
import net.selvobex.lk.vena.reword.sub_page.profile.sys_msg.SysMsgPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.MyHistoryPaper
import net.selvobex.lk.vena.util.LogUtils
import net.selvobex.lk.vena.web.WebViewBroad

class ProfilePaper : SimpleListPaper<UserProfileFun>(), PresentPackSubPageIdeal {

    override fun getItemLayout(): Int = R.layout.lk_profile_fragment_item_list

    /**
     * Set to true when an external browser activity is started from webEvent.
     */
    private var isShowOutWeb: Boolean = false
    /**
     * Mirrors the status given to onPageOpenedStatus; isPageOpened returns it.
     */
    private var onViewOpened: Boolean = false
    override fun isPageOpened(): Boolean {
        return onViewOpened
    }


    private var mLayoutManager:GridLayoutManager? = null
    /**
     * The grid is created on first use and cached; onDestroy drops it so a later call builds a new
     * one.
     */
    override fun getLayoutManager(): RecyclerView.LayoutManager = mLayoutManager?: GridLayoutManager(requireContext(),3).also { mLayoutManager = it }

    private var mHeader:ProfileHeaderView? = null

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }
    /**
     * The header gets _mActivity as its context, which ProfileHeaderView's account switch needs to
     * be an Activity. Its notification tap pushes SysMsgPaper.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val header = ProfileHeaderView(_mActivity)
        mHeader = header
        header.mIntoSysMsg = { start(SysMsgPaper.newInstance()) }
        mAdapter?.addHeaderView(header)
    }
    /**
     * The subtitle is hidden when the description is empty. For the cache item, loadListData has
     * already replaced the description with the formatted cache size.
     */
    override fun convertItem(helper: KBaseViewHolder?, item: UserProfileFun) {
        helper?.setImageNetUrl(R.id.mAvatar,item.images)
            ?.setText(R.id.mTitle,item.name)
            ?.setText(R.id.mTitleEx,item.description)
            ?.setViewVisible(R.id.mTitleEx,item.description.length>0)

    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        // Refetches only when the flag is set; the flag is cleared inside the response callback,
        // not here.
        if (userInfoChanged){
            getUserProfile()
        }
    }

    override fun pageId(): Int  = 4

    companion object {
        fun newInstance(): ProfilePaper =
            ProfilePaper().apply {
                arguments = Bundle()
            }
        /**
         * JvmStatic gives the flag static accessors, so code elsewhere can mark the profile stale
         * and trigger a refetch on the next visible.
         */
        @JvmStatic
        var userInfoChanged:Boolean = false
        private const val TAG: String = "ProfileFragment"
    }

    override fun onRootView(): View = requireView()

    override fun title(): Int = R.string.lk_gift_floating_profile

    override fun icon(): Int = R.drawable.lk_gift_floating_profile

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mAdapter?.footerWithEmptyEnable = false
        mAdapter?.headerWithEmptyEnable = false
        // With flow layout off, the header and footer take a full grid row instead of one of the 3
        // columns.
        mAdapter?.headerViewAsFlow = false
        mAdapter?.footerViewAsFlow = false
    }

    override fun onNetRequest() {

        getUserProfile()
    }

    /**
     * Navigation branches are debounced per view, so a double tap pushes one page. The cache
     * branch is not debounced. Any other id, including unknown ones, goes to webEvent, and a null
     * item at that position is ignored.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val mItem = mAdapter?.getItem(position)

        when(mItem?.id){
            UserProfileFun.ACCOUNT_SETTING->{
                if (DebouncingUtils.isValid(view)){
                    start(AccountSettingPaper.newInstance(mItem.name))
                }
            }
            UserProfileFun.PASSWORD_SETTING->{
                if (DebouncingUtils.isValid(view)){
                    start(PasswordSettingPaper.newInstance())
                }
            }
            UserProfileFun.ACCOUNT_BAND_SETTING->{
                if (DebouncingUtils.isValid(view)){
                    start(AccountBandSettingPaper.newInstance())
                }
            }
            UserProfileFun.CONTACT_SERVICE_SETTING->{
                if (DebouncingUtils.isValid(view)){
                    start(MyHistoryPaper.newInstance(mItem.name))
                }
            }
            UserProfileFun.ACache_SETTING->{//清理缓存
                // Refetching rebuilds the list, so loadListData recomputes the cache size shown on
                // item "5".
                ACache.get().clear()
                getUserProfile()
            }
            else->{
                if (mItem != null) {
                    webEvent(mItem)
                }
            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the base class's init and load flags and the cached grid, so they are built again
        // if this instance is used afresh.
        isInitView = false
        isLoaded = false
        mLayoutManager = null
    }

    override fun onPageSupportVisible() = super<PresentPackSubPageIdeal>.onPageSupportVisible()

    override fun onPageSupportInvisible() = super<PresentPackSubPageIdeal>.onPageSupportInvisible()



    override fun animateDuration() = super<PresentPackSubPageIdeal>.animateDuration()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isEnableLoadMore = false
        isAlwaysRefresh = false
        mSuperBackPressedSupport = false
    }
    /**
     * userInfoChanged is cleared before branching, so success, failure and cancel all mark the
     * data as fresh. A failure shows the server's message, and a cancel shows the no-network text.
     */
    private fun getUserProfile() {
        "/userMainCenter".post().asyncObj<UserProfileBean>(clazz = ModulesClazz(UserProfileBean::class.java)){
            userInfoChanged = false
            success(it){
                mHeader?.upData(it)
                mLoading?.showContent()
                loadListData(it.list)
            }
            failure(it){ //失败执行
                mLoading?.setErrorText(it.msg)
                mLoading?.showError()
            }
            cancel(it){   //请求被取消
                mLoading?.setErrorText(LKAccording.getContext().getString(R.string.lk_str_not_network))
                mLoading?.showError()
            }
        }
    }

    /**
     * A null url passes this check and is treated as "", while an empty url does nothing. Only the
     * types "webview" and "web" are handled. For example, type "web" with a non-empty url builds
     * the query and opens it externally, and any other type is ignored.
     */
    private fun webEvent(mItem: UserProfileFun) {
        if (mItem.url?.isEmpty() != true) {
            if (mItem.type == "webview") {
                val simpleMapInfo = mutableListOf<Pair<String, Any?>>()
                simpleMapInfo.addAll(mItem.toMap().toList() )
                // Falls back to "" when no user is logged in.
                simpleMapInfo.add("uid" to (LKAccording.userEvent().loginUserInfo()?.userid ?: ""))
                simpleMapInfo.add("game" to LKAccording.getConfigurator().gameId)

                // Every field of the item from toMap(), plus uid and game, is appended as a query parameter.
                val urlPath = (mItem.url ?: "").getReq()
                    .addParams(simpleMapInfo.toMap())
                    .webUrl()

                LogUtils.d(TAG, "web $urlPath")
                // Opens the built URL in the in-app web view, with the app name as the title
                // argument.
                WebViewBroad.entry(requireContext(),AppUtils.getAppName(),url = urlPath)

            } else if (mItem.type == "web") {
                val simpleMapInfo = mutableListOf<Pair<String, Any?>>()
                simpleMapInfo.addAll(mItem.toMap().toList()  )
                simpleMapInfo.add("uid" to (LKAccording.userEvent().loginUserInfo()?.userid ?: ""))
                simpleMapInfo.add("game" to LKAccording.getConfigurator().gameId)

                val urlPath = (mItem.url ?: "").getReq()
                    .addParams(simpleMapInfo.toMap())
                    .webUrl()

                LogUtils.d(TAG, "web $urlPath")
                val uri = Uri.parse(urlPath)
                //  定义一个意图对象
                val intent = Intent(Intent.ACTION_VIEW, uri)

                // 判断是否能跳转
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    isShowOutWeb = true
                    requireContext().startActivity(intent)
                } else {
                    ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext().getString(R.string.lk_str_url_error_and_retry_hint))
                }
            }

        }

    }

    /**
     * The cache item gets isShowExt set and a human-readable byte size from ACache as its
     * description before the base class binds the list. A null list goes straight to the base
     * class.
     */
    override fun loadListData(ls: Collection<UserProfileFun>?) {
        if (ls != null && ls is Collection<*>){
            ls.forEach { item ->
                if (item.id == UserProfileFun.ACache_SETTING){
                    item.isShowExt = true
                    item.description= Formatter.formatFileSize(
                        LKAccording.getContext(),
                        ACache.get().cacheSize()
                    )
                }
            }
        }
        super.loadListData(ls)
    }



}

/*
 * Activity that shows the gift-pack pages inside a start-side drawer. onCreate loads
 * PresentPackFramePaper with the page index from the intent, onResume slides the drawer open, and
 * closing the menu frame's drawer finishes the activity. A local broadcast receiver is registered
 * from onCreate to onDestroy. When a USER_INFO_OUT_TOKEN broadcast carries a true GiftBagV2Result,
 * the receiver calls AuthBroad.outTokenEntry and finishes. The companion methods start the
 * activity with the default index, with a chosen index, or for a result.
 */
package net.selvobex.lk.vena.reword

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.KeyboardUtils
import com.effective.android.panel.utils.hideSoftInput

import kotlin.math.abs

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.receiver.PresentPackListenerReceiver
import net.selvobex.lk.vena.reword.receiver.PresentPackReceiver
import net.selvobex.lk.vena.reword.sub_page.PresentPackFramePaper

/**
 * 礼包活动
 */
class PresentPackBroad: KBaseBroad()
    , DrawerLayout.DrawerListener, View.OnClickListener, PresentPackListenerReceiver {

    private var mRootContainer: DrawerLayout? = null    //!< 加载帧布局
    /**
     * The drawer child whose closing ends the activity; onDrawerClosed compares ids against it.
     */
    private var mMenusFrame: View? = null
    /**
     * Non-null only between onRegisterBroadcast and onUnRegisterBroadcast.
     */
    private var mPresentPackReceiver: PresentPackReceiver ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_gift_bag_v2_activity)
        this.mRootContainer = this.findViewById(R.id.mRootContainer)
        this.mMenusFrame = this.findViewById(R.id.mMenusFrame)

        // Defaults to 1 when the extra is absent, as it is for entry and entryForResult.
        val mPageIndex = this.intent.getIntExtra("mPageIndex", 1)
        loadRootFragment(R.id.mRootGiftContainer, PresentPackFramePaper.newInstance(mPageIndex))

        // Locked closed so the user cannot swipe it; shadows and scrim are transparent, and the
        // drawer is opened in code from onResume.
        mRootContainer?.apply {
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            setDrawerShadow(ColorDrawable(Color.TRANSPARENT), Gravity.START)
            setScrimColor(Color.TRANSPARENT)
            setDrawerShadow(ColorDrawable(Color.TRANSPARENT), Gravity.END)
            elevation = 0f
            addDrawerListener(this@PresentPackBroad)
        }

        // All three views share this activity as their listener, and onClick tells them apart by
        // id.
        intArrayOf(R.id.mCloseBackIcon, R.id.mainLayout, R.id.emptyLayout).forEach { i ->
            this.findViewById<View>(i).setOnClickListener(this)
        }

        this.onRegisterBroadcast()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver and removes the drawer listener so neither keeps calling back
        // into this destroyed activity.
        this.onUnRegisterBroadcast()
        mRootContainer?.removeDrawerListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Opens the drawer with animation on each resume where it is not already open.
        mRootContainer?.also{
            if (!it.isDrawerOpen(Gravity.START)) it.openDrawer(Gravity.START, true)
        }
    }

    override fun onDrawerStateChanged(newState: Int) {

    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

    }

    override fun onDrawerOpened(drawerView: View) {

    }

    override fun onDrawerClosed(drawerView: View) {
        // Only the menu frame closing finishes the activity; a drawer with any other id is
        // ignored.
        if (mMenusFrame?.id == drawerView.id) finish()
    }

    /**
     * 监听器注册
     */
    private fun onRegisterBroadcast() {

        // A repeated registration first drops the old receiver, so this activity holds at most one
        // registered receiver at a time.
        if (mPresentPackReceiver != null) this.onUnRegisterBroadcast()

        mPresentPackReceiver = PresentPackReceiver().also { it.setListenerReceiver(this) }

        val instance = LocalBroadcastManager.getInstance(LKAccording.getContext())
        // Registered on the application context's LocalBroadcastManager, the same instance
        // onUnRegisterBroadcast uses.
        instance.registerReceiver(mPresentPackReceiver!!, PresentPackReceiver.getIntentFilter())
    }

    /**
     * 监听器卸载
     */
    private fun onUnRegisterBroadcast() {
        if (mPresentPackReceiver != null) {
            // The listener is detached before unregistering, so the old receiver no longer calls
            // back into this activity.
            mPresentPackReceiver!!.setListenerReceiver(null)
            val instance = LocalBroadcastManager.getInstance(LKAccording.getContext())
            instance.unregisterReceiver(mPresentPackReceiver!!)
            mPresentPackReceiver = null
        }
    }

    /**
     * Time of the previous click on the main or empty area; it stays 0 until the first click.
     */
    private var lastClickTime: Long = 0
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.emptyLayout, R.id.mainLayout ->{
                // 1 秒内再次点击：先收起软键盘，否则关闭抽屉
                val currentTimeMillis = System.currentTimeMillis()
                // A click acts only when it comes within 1000 ms of the previous one. The first
                // click never acts, because lastClickTime starts at 0. Two clicks 600 ms apart act
                // on the second; two clicks 1500 ms apart do nothing. lastClickTime is updated on
                // every click, so three quick clicks act on both the second and the third.
                if (abs(currentTimeMillis - lastClickTime) < 1000L) {
                    if (KeyboardUtils.isSoftInputVisible(this@PresentPackBroad))
                        this@PresentPackBroad.hideSoftInput()
                    else mRootContainer?.closeDrawer(Gravity.START, true)
                }
                lastClickTime = currentTimeMillis
            }
            // Closes the drawer at once; onDrawerClosed then finishes the activity if the closed
            // drawer is mMenusFrame.
            R.id.mCloseBackIcon ->mRootContainer?.closeDrawer(Gravity.START, true)
        }
    }

    override fun onListenerReceiver(mContext: Context?, mIntent: Intent?) {
        when (mIntent?.action) {
            PresentPackReceiver.USER_INFO_OUT_TOKEN ->{
                // The extra must be true; a missing extra counts as false and the activity stays
                // open.
                if (mIntent?.getBooleanExtra("GiftBagV2Result", false) == true) {
                    AuthBroad.outTokenEntry(this@PresentPackBroad)
                    this.finish()
                }
            }
            else -> {}
        }
    }

    companion object {

        /**
         * Private helper behind entryService and entryUserCenter. onCreate reads the index back as
         * mPageIndex and passes it to PresentPackFramePaper.
         */
        private fun entryPage(mContext: Context, mPageIndex: Int) {
            val intent = Intent(mContext, PresentPackBroad::class.java)
            intent.putExtra("mPageIndex", mPageIndex)
            mContext.startActivity(intent)
        }
        /**
         * 直接跳转
         */
        @JvmStatic
        fun entry(mContext: Context) {
            // Sends no mPageIndex, so onCreate falls back to 1.
            mContext.startActivity(Intent(mContext, PresentPackBroad::class.java))
        }
        /**
         * 跳转回调的接口
         * @param requestCode
         */
        @JvmStatic
        fun entryForResult(activity: Activity, requestCode: Int) {
            // Also sends no index, so the page defaults to 1; requestCode is returned to the
            // caller's onActivityResult.
            activity.startActivityForResult(Intent(activity, PresentPackBroad::class.java), requestCode)
        }

        /**
         * 跳转 服务页面
         */
        @JvmStatic
        fun entryService(mContext: Context) {
            entryPage(mContext, 2)
        }

        /**
         * 跳切 用户中心
         */
        @JvmStatic
        fun entryUserCenter(mContext: Context) {
            entryPage(mContext, 4)
        }
    }
}

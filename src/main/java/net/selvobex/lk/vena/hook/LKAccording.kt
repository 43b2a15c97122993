/*
 * Central entry point of the SDK: it sets up the libraries, stores the chosen language, and hands
 * out the role, payment, update and auth singletons. It also computes the sizes that AutoSize
 * adapts layouts to. LkApp.onCreate runs initvs, and init guards itself with isInit so its library
 * setup runs once. The screen and design sizes are ordered so that width is always the longer
 * side, which gives every adaptation a landscape frame.
 */
package net.selvobex.lk.vena.hook

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration

import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.example.litepal.AppGlobals
import com.example.litepal.withKotlin.LitePal
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider

import java.util.Locale

import kotlin.math.max
import kotlin.math.min

import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.DefaultAutoAdaptStrategy
import me.jessyan.autosize.onAdaptListener

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.proxy.AuthProxy
import net.selvobex.lk.vena.catching.HttpsInter
import net.selvobex.lk.vena.catching.PageListen
import net.selvobex.lk.vena.charts.GamePartDelegate
import net.selvobex.lk.vena.extra_helper.af_support.KKLibUtil
import net.selvobex.lk.vena.extra_helper.point.LuaLibUtil
import net.selvobex.lk.vena.extra_helper.third_auth.SevenPlayTwitterManager
import net.selvobex.lk.vena.funds.components.toasty.Toasty
import net.selvobex.lk.vena.funds.config_holder.StaticHolder
import net.selvobex.lk.vena.funds.util.KKPreference
import net.selvobex.lk.vena.goods_deal.proxy.PaymentProxy
import net.selvobex.lk.vena.updating.VerReqProxy
import net.selvobex.lk.vena.util.GameParamDecrypt
import net.selvobex.lk.vena.util.crash.KKCrashUtils
import net.selvobex.lk.vena.window.xf.KXF

import okhttp3.logging.HttpLoggingInterceptor

/**
 * 管理器
 */
object LKAccording {

    /**
     * Starts as Hong Kong Chinese until langChinese or langEnglish overwrites it; local() returns
     * whatever it holds.
     */
    private var mLocale: Locale = Locale("zh", "HK")
    /**
     * Set by the first init call, so later init calls return before repeating the setup.
     */
    private var isInit = false

    /**
     * 目前不做任何处理
     * @param productIds 产品ID列表
     */
    @JvmStatic
    fun addProductConfig(vararg productIds: String) {
    }

    @JvmStatic
    fun getConfigurator(): StaticHolder = StaticHolder.getInstance()

    @JvmStatic
    fun getContext(): Application = AppGlobals.getApplication()

    /** The same as getConfigurator() and getContext(), for the callers that read them as properties. */
    val configurator: StaticHolder @JvmName("configurator") get() = getConfigurator()
    val context: Application @JvmName("context") get() = getContext()

    /**
     * 初始化函数
     */
    @JvmStatic
    fun init() {
        if (isInit) return;else isInit = true
        /*Toasty 配置函数*/
        Toasty.Config.getInstance()
            .tintIcon(false)
            .allowQueue(true)
            .setRTL(true)
            .setInfoTextColor(R.color.lk_white)//设置Toast文字颜色
            .setInfoBgColor(R.color.lk_cs_line)//设置背景颜色
            .apply()
        /*设置Twitter*/
        SevenPlayTwitterManager.getInstance().twitterInit()

        KKLibUtil.onInit()
        EmojiManager.install(GoogleEmojiProvider())

        //拦截器
        val logger = HttpLoggingInterceptor()
        // BODY logs full request and response bodies, not just headers; only a debuggable build logs them.
        logger.level = if (getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
            HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // Passes HttpsInter before the logger. It then sets the loading layout, the waiting
        // message and the parameter decrypter on the same holder before configure() is called.
        getConfigurator()
            .withInterceptors(HttpsInter(), logger)
            .withLoadingLayoutId(R.layout.lk_july_loader_layout).withRequestWaitingMsgId(R.string.lk_july_state_layout_no_data)
            .setGameParamDecrypt(GameParamDecrypt()).configure()
        /*崩溃信息捕获*/
        KKCrashUtils.getInstance().init(getContext())
        LuaLibUtil.getInstance().onInit()
    }

    /**
     * 设置中文
     */
    @JvmStatic
    fun langChinese() {
        // The also block stores Traditional Chinese in mLocale before the applied check, so
        // mLocale already holds the target when applyLanguage runs. For example, from the starting
        // zh_HK the first test fails, mLocale becomes Traditional Chinese, and the language is
        // applied below unless LanguageUtils reports it as already applied. Once mLocale matches,
        // later calls return at the first test without asking LanguageUtils.
        if (mLocale.equals(Locale.TRADITIONAL_CHINESE) || LanguageUtils.isAppliedLanguage(Locale.TRADITIONAL_CHINESE.also{mLocale = it})){
            return
        }
        LanguageUtils.applyLanguage(mLocale, true)
    }

    /**
     * 设置英文
     */
    @JvmStatic
    fun langEnglish() {
        // Same flow as langChinese, using Locale.US: mLocale is switched to US inside the
        // condition, and applyLanguage runs only when US was neither stored nor already applied.
        if (mLocale.equals(Locale.US) || LanguageUtils.isAppliedLanguage(Locale.US.also{mLocale = it})){
            return
        }
        LanguageUtils.applyLanguage(mLocale, true)
    }

    /**
     * 事件分发到 游戏的对像当事
     */
    @JvmStatic
    fun onGameRole(): GamePartDelegate = GamePartDelegate.getInstance()

    /**
     * 事件分发到 支付的流程中
     */
    @JvmStatic
    fun onPaying(): PaymentProxy = PaymentProxy.getInstance()

    /**
     * 事件分发更新检测接口
     */
    @JvmStatic
    fun updateEvent(): VerReqProxy = VerReqProxy.getInstance()

    /**
     * 事件分发到 认证的流程中
     */
    @JvmStatic
    fun userEvent(): AuthProxy = AuthProxy.getInstance()


    /**
     * Passes the activity and argument straight to KXF's FloatClick; nothing here checks either
     * value.
     */
    fun floatClick(mActivity: Activity,arg: String) {
        KXF.getInstance().FloatClick(mActivity, arg)
    }

    /**
     * 初始化
     */
    fun initvs(mContext :Context){
        // Called from LkApp.onCreate. Preferences and page listening start before the screen
        // adaptation and the database setup.
        KKPreference.getInstance().initialize()//函数初始化
        PageListen.get().initialize()

        // AutoSize is initialised here, before its config is changed below.
        AutoSize.initCompatMultiProcess(getContext());
        AutoSize.checkAndInit(getContext())
        // Adapts by width within a landscape frame: onScreenWidth and onDesignWidth give the
        // longer sides, and the Height methods give the shorter ones. Font scale is ignored,
        // custom fragment adaptation is on, and the end of the chain enables both dp and sp units.
        AutoSizeConfig.getInstance().setCustomFragment(true).setAutoAdaptStrategy(DefaultAutoAdaptStrategy())
            .setExcludeFontScale(true).setBaseOnWidth(true).setScreenHeight(onScreenHeight()).setScreenWidth(onScreenWidth())
            .setDesignWidthInDp(onDesignWidth()).setDesignHeightInDp(onDesignHeight())
            .setOnAdaptListener(object : onAdaptListener {
                // Before each adaptation the four sizes are read again and restart() reapplies
                // them, so a change in the reported screen size takes effect on the next adapt.
                override fun onAdaptBefore(target: Any?, activity: Activity?) {
                    val screenHeight = onScreenHeight()
                    val screenWidth = onScreenWidth()
                    val designHeightInDp = onDesignHeight()
                    val designWidthInDp = onDesignWidth()
                    AutoSizeConfig.getInstance().setScreenWidth(screenWidth).setScreenHeight(screenHeight)
                        .setDesignWidthInDp(designWidthInDp).setDesignHeightInDp(designHeightInDp).setBaseOnWidth(true).restart()
                }

                override fun onAdaptAfter(target: Any?, activity: Activity?) {
                }

                // On a configuration change, vertical mode is switched off and then the same size
                // refresh as onAdaptBefore runs.
                override fun onConfigurationChanged(newConfig: Configuration?) {
                    AutoSizeConfig.getInstance().setVertical(false)
                    val screenHeight = onScreenHeight()
                    val screenWidth = onScreenWidth()
                    val designHeightInDp = onDesignHeight()
                    val designWidthInDp = onDesignWidth()
                    AutoSizeConfig.getInstance().setScreenWidth(screenWidth).setScreenHeight(screenHeight)
                        .setDesignWidthInDp(designWidthInDp).setDesignHeightInDp(designHeightInDp).setBaseOnWidth(true).restart()
                }
            }).unitsManager.setSupportDP(true).setSupportSP(true)
        LitePal.initialize()//数据库

        Utils.getApp()//上下文
    }

    /**
     * 当前设置的语言
     */
    fun local(): Locale = mLocale

    /**
     * Returns the shorter of the two design-size resources as the design height. With a height
     * resource of 1920 and a width resource of 1080 this gives 1080, and swapping the two values
     * gives the same result.
     */
    fun onDesignHeight(): Int {
        val int1 = getContext().resources.getInteger(R.integer.lk_screen_height)
        val int2 = getContext().resources.getInteger(R.integer.lk_screen_width)
        return min(int2, int1)
    }

    /**
     * Returns the longer design resource, so the design width is never below the design height;
     * with 1920 and 1080 it returns 1920.
     */
    fun onDesignWidth(): Int {
        val int1 = getContext().resources.getInteger(R.integer.lk_screen_height)
        val int2 = getContext().resources.getInteger(R.integer.lk_screen_width)
        return max(int1, int2)
    }

    /**
     * Returns the shorter side of the screen as reported by ScreenUtils: a screen reported as 1080
     * wide and 2400 high gives 1080.
     */
    fun onScreenHeight(): Int {
        val height = ScreenUtils.getScreenHeight()
        val width = ScreenUtils.getScreenWidth()
        return min(height,width)
    }

    /**
     * Returns the longer reported side: the same 1080 by 2400 report gives 2400, so AutoSize
     * always scales width against the long edge.
     */
    fun onScreenWidth(): Int {
        val height = ScreenUtils.getScreenHeight()
        val width = ScreenUtils.getScreenWidth()
        return max(height,width)
    }
}

/*
 * Application subclass that installs MultiDex when its base context is attached, then runs
 * LKAccording.initvs in onCreate after super.onCreate.
 */
package net.selvobex.lk.vena.hook

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

open class LkApp: Application() {
    /**
     * 初始化
     */
    private fun onSDKInit() {
        LKAccording.initvs(this)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)//Dex分包
    }

    override fun onCreate() {
        super.onCreate()
        onSDKInit()
    }
}

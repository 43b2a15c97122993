/*
 * A process-wide singleton around a disk cache named after the app package that stores strings
 * expiring after saveTime, 60 by default; getAsString returns an empty string for absent or
 * expired keys.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.uitl

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDiskUtils

internal class TiktokACache private constructor(){
    companion object {
        private var mInStance: TiktokACache?=null
        fun getInstance(): TiktokACache {
            return mInStance?: TiktokACache().also { mInStance = it }
        }
    }
    private val mCacheDiskUtils = CacheDiskUtils.getInstance(AppUtils.getAppPackageName()+"_TiktokACache")

    fun getAsString(key :String):String{
        return mCacheDiskUtils.getString(key,"")
    }
    fun put(key :String?,value:String,saveTime:Int = 60){
        mCacheDiskUtils.put(key ?: "",value,saveTime)
    }
}

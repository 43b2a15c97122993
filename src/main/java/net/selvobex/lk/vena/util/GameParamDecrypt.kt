/*
 * Builds the body sent with each API call. Device, app, login, language, caller and role values
 * are merged into one sorted map, and a signature is made from its concatenated values. The map is
 * then encrypted as JSON with MD5-derived key and IV. Only game, sign and data are returned.
 */
package net.selvobex.lk.vena.util

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.example.game.network.ext.AppGlobals
import com.google.gson.Gson
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TreeMap
import java.util.WeakHashMap
import net.selvobex.lk.vena.charts.GamePartDelegate
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.util.ApiCrypter
import net.selvobex.lk.vena.funds.util.AppInfo
import net.selvobex.lk.vena.funds.util.DeviceUtil
import net.selvobex.lk.vena.funds.util.JueParamDecrypt
import net.selvobex.lk.vena.funds.util.MD5Util
import net.selvobex.lk.vena.hook.LKAccording

class GameParamDecrypt: JueParamDecrypt() {
    companion object {
        private const val TAG = "GameParamDecrypt"
    }

    public override fun onEncrypt(
        url: String,
        param: Map<String, Any?>
    ): Map<String, Any?> {
        val gson = Gson()
        val tempParam: MutableMap<String, Any?> = LinkedHashMap()
        // Logged-out users are marked as tourists and identified by device id. Caller parameters
        // copied next override these on duplicate keys.
        if (LKAccording.userEvent().isLogOut) {
            tempParam["is_tourist"] = 1
            tempParam["idfaOnly"] = DeviceUtils.getUniqueDeviceId()
        }
        tempParam.putAll(param)
        val rand = (Math.random() * 10).toInt()
        // rand is 0 to 9 and sets the sort direction: even sorts keys ascending, odd sorts
        // descending, so with rand 3 "uid" comes before "aps". This order fixes the signature
        // string, and rand itself is sent in the map.
        val treeMap = TreeMap<String, String> { o1: String?, o2: String? ->
            val mo1 = o1 ?: ""
            val mo2 = o2 ?: ""
            return@TreeMap if (rand % 2 == 0) mo1.compareTo(mo2) else mo2.compareTo(
                mo1
            )
        }
        treeMap["rand"] = rand.toString()
        treeMap["aps"] = AppInfo.gameChanel()
        treeMap["device"] = DeviceUtil.getUUID(AppGlobals.context)
        treeMap["idfa"] = DeviceUtils.getUniqueDeviceId()
        // Applies only to the /auth and /authorize urls. It goes into tempParam, which is copied
        // into treeMap below, so it is still sent.
        if ("/auth" == url || "/authorize" == url) {
            tempParam["onlyident"] = DeviceUtils.getUniqueDeviceId()
        }
        treeMap["game"] = (LKAccording.getConfigurator().gameId ?: "")
        treeMap["isPhone"] = if (PhoneUtils.isPhone()) "1" else "0"
        treeMap["imei"] = DeviceUtil.getUUID(AppGlobals.context)
        treeMap["phoneModel"] = if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND
        treeMap["model"] = if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL
        treeMap["androidVersion"] = Build.VERSION.SDK_INT.toString()
        treeMap["sdkVersion"] = AppInfo.gameVersion()
        treeMap["key"] = LKAccording.getConfigurator().gameKey
        treeMap["action"] = url
        treeMap["encrypt"] = "1"
        treeMap["uid"] = AuthInfo.getUserid()
        treeMap["token"] = AuthInfo.getToken()
        /*基本参数*/
        val language = LKAccording.local().language.lowercase(Locale.ROOT)
        // Any language starting with "en" becomes "en-us", and every other language becomes
        // "zh-tw".
        val current = if (language.startsWith("en"))
            (Locale.US.language + "-" + Locale.US.country).lowercase(Locale.ROOT)
        else
            (Locale.TRADITIONAL_CHINESE.language + "-" + Locale.TRADITIONAL_CHINESE.country).lowercase(
                Locale.ROOT
            )
        treeMap["language"] = current

        /*方法参数*/
        for ((key, value) in tempParam) {
            treeMap[key] = value.toString()
        }
        /*角色参数*/
        for ((key, value) in GamePartDelegate.getInstance().roleInfo()) {
            treeMap[key] = value.toString()
        }
        // time is set after all merges so nothing can override it.
        treeMap["time"] = (System.currentTimeMillis() / 1000).toString()
        val sb = StringBuilder()
        // Values are joined with no separator in the comparator's order, and keys are not part of
        // the signature.
        treeMap.values.forEach {
            sb.append(it)
        }
        val sign = Base64.encodeToString(sb.toString().toByteArray(), Base64.DEFAULT).replace("\n", "")

        // 加密
        treeMap.remove("action")
        treeMap.remove("key")
        treeMap.remove("game")
        val json = gson.toJson(treeMap)

        var dataSign = ""
        try {
            val mGameIdCry = MD5Util.toMd5(LKAccording.getConfigurator().gameId)
            Log.d(TAG, "onEncrypt: mGameIdCry $mGameIdCry")

            // The IV is the hashed game id from index 8 to 23, so the hash must be longer than 24
            // characters. Otherwise, or if encryption throws, data stays empty and the result is
            // still returned.
            if (mGameIdCry.length > 24) {
                val mGameKeyCry = MD5Util.toMd5(LKAccording.getConfigurator().gameKey)
                val splitIV = mGameIdCry.substring(8, 24)
                dataSign = ApiCrypter.encrypt(json, mGameKeyCry, splitIV)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d(TAG, "onEncrypt: dataSign $dataSign")
        val result: MutableMap<String, Any?> = WeakHashMap()
        result.putAll(
            mapOf(
                "game" to (LKAccording.getConfigurator().gameId),
                "sign" to MD5Util.toMd5(sign),
                "data" to dataSign
            )
        )
        return result
    }

    /**
     * split("") adds an empty string at each end, which the two remove calls drop. The method
     * picks 2 to 8 shuffled characters, reverses them, puts tag at lightIndex, reverses back and
     * appends lightIndex. With game id "G", picks a,b,c, index 0 and tag "T", it returns "GabT0",
     * so the index counts from the end.
     */
    override fun generateKey(tag: String): String {
        val builder = StringBuilder(LKAccording.getConfigurator().gameId)
        val randomInt: Int = (2..8).random()
        val randomList = getSource().split("").toMutableList().apply {
            remove("")
            remove("")
        }.shuffled().subList(0, randomInt)
        val lightIndex: Int = (0 until randomInt).random()
        val lightCharacter = randomList.joinToString("").reversed().split("").toMutableList().apply {
            remove("")
            remove("")
        }
        lightCharacter[lightIndex] = tag
        builder.append(lightCharacter.joinToString("").reversed())
        builder.append(lightIndex)
        return builder.toString()
    }
}

/*
 * Stores a list of OnLineMsgBean as one JSON text per indexId through LitePal and reads it back
 * into concrete model classes. saveOnLineMsg serialises the whole collection into an
 * OnLineMsgBeanWrapper row, replacing any row with the same indexId. findOnLineMsg loads that row
 * asynchronously and walks its JSON array, choosing each element's class by matching its itemType
 * against OnLineMsgBean.modelList. It delivers the rebuilt list through a callback.
 */
package net.selvobex.lk.vena.data_base

import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.example.litepal.crud.LitePalSupport
import com.example.litepal.withKotlin.LitePal
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

class LitePalHelper {
    companion object {
        private const val TAG = "LitePalHelper"

        @Volatile
        private var mInstance: LitePalHelper? = null

        /**
         * Synchronized so that concurrent first callers share one instance.
         */
        @Synchronized
        fun withLitePalHelper(): LitePalHelper {
            return mInstance ?: LitePalHelper().also { mInstance = it }
        }
    }

    private fun baseSave(support: LitePalSupport) {
        support.saveOrUpdate()
        support.saveAsync().listen {
            Log.d(TAG, "baseSave: ${it}")
        }
    }

    fun findOnLineMsg(mId: String, res: (List<OnLineMsgBean>) -> Unit) {
        val list: MutableList<OnLineMsgBean> = mutableListOf()
        Log.d(TAG, "findOnLineMsg: mId ${mId}")
        // res is called from inside this listener, so callers receive results only after the query
        // completes.
        LitePal.where("indexId = ?", mId).findAsync(OnLineMsgBeanWrapper::class.java).listen {

            Log.d(TAG, "findOnLineMsg: it $it")
            // With no stored row, res still gets an empty list. If parsing fails midway, it gets
            // whatever elements were collected before the failure.
            if (it.isNotEmpty()) {
                // Only the first matching row is read; saving with the same indexId condition
                // keeps one row per id.
                val data = it.first().data
                Log.d(TAG, "findOnLineMsg: $data")

                try {
                    JsonParser().parse(data).let {
                        when (it) {
                            is JsonArray -> {
                                it.forEach {
                                    when (it) {
                                        is JsonObject -> {
                                            // An element without itemType makes get return null
                                            // and asInt throw, which abandons the rest of the
                                            // array and jumps to the catch.
                                            val itemType = it.get("itemType").asInt

                                            var responseClasses :OnLineMsgBean? = null

                                            // The loop does not stop at a match, so if several
                                            // models share an itemType the last one in modelList
                                            // wins. An itemType with no model silently drops that
                                            // element.
                                            OnLineMsgBean.modelList().forEach {
                                                if (itemType == it.itemType){
                                                    responseClasses = it
                                                }
                                            }

                                            // Re-serialises the element and parses it into the
                                            // runtime class of the matched model. For example,
                                            // {"itemType":2,...} becomes an instance of whichever
                                            // model in modelList reports itemType 2.
                                            responseClasses?.let { with ->
                                                GsonUtils.fromJson(
                                                    GsonUtils.toJson(it),
                                                    with::class.java
                                                ).also {
                                                    list.add(it)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            res(list)
        }
    }

    fun saveOnLineMsg(mId: String, co: Collection<OnLineMsgBean>) {
        // The whole collection becomes one JSON array string. Passing the same condition to
        // saveOrUpdateAsync updates the existing row for mId rather than adding a second one.
        OnLineMsgBeanWrapper()
            .setIndexId(mId)
            .setData(GsonUtils.toJson(co))
            .saveOrUpdateAsync("indexId = ?", mId)
            .listen {
                Log.d(TAG, "saveOnLineMsg: it ${it}")
            }
    }

}

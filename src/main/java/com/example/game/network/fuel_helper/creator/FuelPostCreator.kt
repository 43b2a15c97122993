/*
 * Sends the creator's params as a form-encoded POST. The Java-handler form of asyncObj is turned
 * into the function form, so both forms share one enqueue path.
 */
package com.example.game.network.fuel_helper.creator

import android.content.Context
import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import com.example.game.network.callback.ResultJavaHandler
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.parseResponse
import com.example.game.network.fuel_helper.core.FuelCore

/**
 * A form POST of params() to urlPath().
 */
class FuelPostCreator(url: String) : FuelCreator<FuelPostCreator>(url) {

    override fun <T> asyncObj(context: Context?, mClazz: ModulesClazz<out T>, mHandler: ResultJavaHandler<T>) {
        asyncObj(context, mClazz, handlerOf(mHandler))
    }

    override fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<out T>,
        mHandler: (ResultCall<out T, FuelError>) -> Unit
    ) {
        // super shows the loading dialog first; enqueue then queues the call and records it so it
        // can be cancelled.
        super.asyncObj(context, mClazz, mHandler)
        enqueue(FuelCore.fuelClient().postReq(urlPath(), params()), mClazz, mHandler)
    }

    override suspend fun <T> onAwaitObj(context: Context?, mClazz: ModulesClazz<out T>): ResultCall<out T, FuelError> {
        // A null reply body becomes an empty string, which parseResponse reports as a FuelError
        // with code -1; HTTP and IO errors are thrown here instead of being returned.
        return mClazz.parseResponse(FuelCore.fuelClientFlow().postReq(urlPath(), params()) ?: "")
    }
}

/*
 * Builds the runtime permission set for the album feature according to SDK level, checks whether
 * that set is granted, and reads raw resources as text. Both permissions and isPermissionGranted
 * pick their set through isTiramisu. On API 33 and up, the three media read permissions come
 * first, ahead of the four camera, audio and storage permissions. Below API 33, only those four
 * are used. checkPermission does the per-permission check and returns what is still missing, so an
 * empty result means granted.
 */
package com.example.qiwan_sdk_album.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

object AlbumUtils {

    /**
     * 筛选出尚未授权的权限
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private fun checkPermission(mActivity: Activity, mPermissions: Collection<String>):
            List<String> {
        val mAnyForeverDenied = mutableListOf<String>()
        val mAnyDenied = mutableListOf<String>()
        val mRequestPermission = mutableListOf<String>()
        // Input order is kept, and a duplicate in the input is checked and returned each time it
        // appears.
        for (permission in mPermissions) {
            if (ContextCompat.checkSelfPermission(
                    mActivity,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                mRequestPermission.add(permission)
            }
        }
        return mRequestPermission
    }


    /**
     * 判断 SDK 版本是否不低于 33
     */
    fun isTiramisu(): Boolean {
        // Decides which permission set permissions and isPermissionGranted use.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }

    /**
     * 需要动态申请的相机、存储权限
     */
    private fun externalStorage(): Array<String> {
        return arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
        )
    }

    /**
     * 返回所有权限申请
     */
    fun permissions(): Array<String> {
        return if (isTiramisu()) {
            // On API 33 and up this gives seven entries, with the media permissions first.
            arrayOf(*tiramisuPermissions(), *externalStorage())
        } else {
            externalStorage()
        }
    }

    /**
     * Android 13 的存储分级权限
     */
    fun tiramisuPermissions(): Array<String> {
        return arrayOf(
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO
        )
    }

    /**
     * 校验权限已被授权
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    fun isPermissionGranted(mActivity: Activity): Boolean {
        return if (isTiramisu()) {
            // Each media permission must be granted, unless all-files access is held. The legacy
            // four permissions must also be granted.
            tiramisuPermissions().all {
                Environment.isExternalStorageManager() ||
                        ContextCompat.checkSelfPermission(mActivity, it) == PackageManager.PERMISSION_GRANTED
            }
                    && (checkPermission(
                mActivity,
                listOf(*externalStorage())
            ).isEmpty())
        } else {
            // Below API 33, only the four legacy permissions count.
            checkPermission(mActivity, listOf(*externalStorage())).isEmpty()
        }
    }

    /**
     * 读取 raw 中的 json 并转成字符串
     */
    fun getJsonFromRaw(context: Context, rawId: Int): String {
        val inputStream: InputStream = context.resources.openRawResource(rawId)
        val inputStreamReader = InputStreamReader(inputStream, StandardCharsets.UTF_8)
        val reader = BufferedReader(inputStreamReader)
        val sb = StringBuilder()
        var line: String?
        try {
            // readLine drops line breaks, so a multi-line file comes back joined into one line. On
            // an IOException, the text read so far is returned, which may be empty.
            while (reader.readLine().also { line = it } != null) sb.append(line)
        } catch (e: IOException) {
            e.printStackTrace()
        }finally {
            try {
                // Closed outermost first, and closing a wrapping reader also closes what it wraps.
                reader.close()
                inputStreamReader.close()
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return sb.toString()
    }

}

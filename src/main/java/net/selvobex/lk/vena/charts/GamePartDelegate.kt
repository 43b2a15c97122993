/*
 * Keeps the current role's server, level, name and gid as strings in one process-wide map, which
 * the four setters fill and roleInfo reads back.
 */
package net.selvobex.lk.vena.charts

import kotlin.jvm.JvmStatic

/**
 * 在内存中保存角色信息。
 */
class GamePartDelegate private constructor() {

    companion object {
        private var mInstance: GamePartDelegate? = null

        @JvmStatic
        fun getInstance(): GamePartDelegate {
            // Creates the instance on the first call and returns that same object on every later
            // call.
            return mInstance ?: GamePartDelegate().also { mInstance = it }
        }
    }

    /**
     * All four keys exist from the start with empty strings, so readers see every key even before
     * any setter runs.
     */
    private val mRoleInfo: MutableMap<String, Any> = mutableMapOf(
        "role_info_server" to "",
        "role_info_level" to "",
        "role_info_rolename" to "",
        "role_info_gid" to "",
    )

    fun onUpLoadRole(
    ): UpLoadPartBean {
        return UpLoadPartBean(

        )
    }

    /**
     * Returns the live map under a read-only type, so setter calls made later still show through a
     * map obtained earlier.
     */
    fun roleInfo(): Map<String, Any> {
        return mRoleInfo
    }

    fun roleInfoGid(mGid: String) {
        mRoleInfo["role_info_gid"] = mGid
    }

    fun roleInfoLevel(mLevel: String) {
        mRoleInfo["role_info_level"] = mLevel
    }

    fun roleInfoRoleName(role_name: String) {
        mRoleInfo["role_info_rolename"] = role_name
    }

    fun roleInfoServer(server: String) {
        mRoleInfo["role_info_server"] = server
    }
}

package net.selvobex.lk.vena.stats_request

/**
 * Shared token-refresh flags. One instance is created on the first getIns call.
 */
internal class Hole private constructor() {

    var toRefreshToken = true

    var isRefreshToken = false

    companion object {

        fun getIns(): Hole {
            if (instance == null) {
                instance = Hole()
            }
            return instance as Hole;
        }

        private var instance: Hole? = null
    }
}

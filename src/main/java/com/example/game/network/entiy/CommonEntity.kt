package com.example.game.network.entiy

/**
 * The code and message of the reply envelope (see ext/ParseExt.kt).
 */
class CommonEntity(val code: Int = 0, val message: String = "")

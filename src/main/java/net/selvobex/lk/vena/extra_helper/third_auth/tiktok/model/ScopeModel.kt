package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model

import androidx.annotation.StringRes

/**
 * One scope's state: whether it is asked for (isOn) and whether the user may change it.
 */
data class ScopeModel(
    val type: ScopeType,
    @StringRes val descriptionRes: Int,
    val isOn: Boolean,
    val isDisabled: Boolean,
)

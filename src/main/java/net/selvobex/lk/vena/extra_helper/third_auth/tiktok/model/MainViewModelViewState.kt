package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model

/**
 * The TikTok login's scope states, in the order they were given.
 */
data class MainViewModelViewState(
    val isAuthorizing: Boolean,
    val scopeStates: LinkedHashMap<ScopeType, ScopeModel>,
)

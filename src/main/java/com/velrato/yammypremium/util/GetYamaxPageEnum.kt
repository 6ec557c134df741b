package com.velrato.yammypremium.util

/**
 * Which pages of the YaMax offer pager (GetYamaxFragment, ScreenSlidePagerAdapter2) may open
 * first; GetYamaxFragment picks one of `page` at random. Pages: 0 YaMax, 1 YaStar, 2 unlimited
 * chats, 3 unlimited king likes, 4 private profiles, 5 be in the top.
 */
enum class GetYamaxPageEnum(val page: List<Int>) {
    ACTIVATED_YAMAX(listOf(0, 1, 2, 3, 4, 5)),
    UNLIMITED_CHAT(listOf(2)),
    UNLIMITED_KING_LIKE(listOf(3)),
    UNLIMITED_PRIVATE_PROFILE(listOf(4))
}

package com.velrato.yammypremium.util

/**
 * v is the event code. Codes are not contiguous (10, 16 and 21-24 are unused), so look values up
 * by v, never by ordinal.
 */
enum class EventTypes(val v: Int) {
    PROFILE_CHANGED(1),//Someone changed their profile
    PROFILE_NEW_PHOTO(2),//Someone uploaded their new photos

    OPENED_PRIVATE_PROFILE(3),//Someone opened your private profile
    OPENED_PRIVATE_PROFILE_FOR_GIFT(4),//Someone opened your private profile for accepting the gifted profile exchange
    REQUESTED_PRIVATE_PROFILE(5),//Someone requested access to you private profile
    REQUESTED_PRIVATE_PROFILE_FOR_GIFT(6),//Someone gifted their private profile for accepting from you
    VISITED_PROFILE(7),//Someone visited your profile
    INVISIBLE_VISITED_PROFILE(8),//Someone visited your profile while being in an invisible mode

    CHATED(9),//Someone chated with you
    GIFTED(11),//Someone gifted coins to you
    MATCH(12),//You have a new match with someone
    MATCH_BY_PRIVATE_PREFERENCE(13),//New match
    LIKED(14),//Someone liked you
    SUPER_LIKED(15),//Someone superliked you
    CHAT_STATUS_CHANGED_DELIVERED(17),//There is a new delivered message
    CHAT_STATUS_CHANGED_SEEN(18),//Someone has read your message

    REJECT_PRIVATE_REQUEST(19),
    REJECT_GIFT_REQUEST(20),

    YouOpenedProfileForGiftWouldYouLikeToExchange(25),

    /**
     * Codes of 100 and above are motivation events, named after the screen they lead to.
     */
    YourPhotoApproved(50),
    YaMaxActivated(61),
    MotivationEventGotoPeople(100),
    MotivationEventGotoFaces(101),
    MotivationEventGotoActivityLineAll(102),
    MotivationEventGotoActivityLineLikes(103),
    MotivationEventGotoActivityLineMatches(104),
    MotivationEventGotoActivityLineAndShowMatchPrivatePrefs(105),
    MotivationEventGotoActivityLineTop(106)
}

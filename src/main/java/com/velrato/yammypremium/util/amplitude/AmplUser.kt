/*
 * Lists the user-property keys that AmplUtil.user pairs with values. Each constant's name is sent
 * verbatim as the property key on the current Amplitude user, so renaming one changes which key is
 * written.
 */
package com.velrato.yammypremium.util.amplitude

enum class AmplUser: AmplProp {
    gender, age, height, height_category, weight, geo_status, city, contact_data, body_type, orientation, orientation_visibility, relation_status,
    filter_look_for, filter_age_from, filter_age_to, filter_user_status, filter_location, filter_preferences, filter_preferences_matches_type,
    users_interactions_amount, cofidential_settings, notifications, main_photo_amount, about_me_fill, interests_fill, gifts, social_media,
    social_media_name, private_photo, private_general, private_interests, private_preferences, main_language, languages, chats_amount,
    likes_amount, dislike_amount, coins_spend, free_coins_earn, money_spend
}

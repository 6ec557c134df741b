/*
 * Lists the keys allowed for event properties. AmplUtil.log takes pairs of these constants with
 * values and writes each constant's name verbatim as a JSON key, so renaming or respelling a
 * constant changes the key sent with every event that uses it.
 */
package com.velrato.yammypremium.util.amplitude

enum class AmplEventParam: AmplProp {
    error_type, logout_type, city, gender, contact_data_type, contact_data, geo, city_name, registration_type,
    look_for, age_from, age_to, user_status, location, preferences, preferences_matches_type, interaction_type,
    matches_amount, input_amount, output_amount, sticker_type, photo_source, profile_type, info_type, photo_amount,
    private_photo_amount, presents_field, social_media_amount, photo_type, profile_screen_type, age, strawberry_private_photo,
    strawberry_private_general, strawberry_private_interests, strawberry_private_preferences, strawberry_combo, about_me_field,
    interests_field, credits_amount, screen_type, button_type, gift_type, gift_name, coins_spend, tab_name, promocode_text, revenue,
    source, purchase_name, error_text, pop_up_name, banner_name, push_name, screen_name, complain_type, social_media_name,
    language, days_left, section_name, question_name, link_name, button_name
}

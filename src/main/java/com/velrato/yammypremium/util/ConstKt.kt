/*
 * Shared keys for the cached interest genders, profile, chats and events, plus the message type
 * and message status codes.
 */
@file:JvmName("ConstKt")

package com.velrato.yammypremium.util

const val INTERESTED_IN_GENDERS = "interested_in_genders"
const val CACHED_PROFILE_KEY = "my_profile_info" //Key for saving user profile
const val CACHED_CHAT_WITH_USER_PREFIX = "CACHED_CHAT_WITH_USER_PREFIX"
const val CACHED_CHATS_LIST_KEY = "CACHED_CHATS_LIST_KEY_2"
const val CACHED_EVENTS_LIST_KEY = "CACHED_EVENTS_LIST_KEY"

//Message types
const val MESSAGE_TYPE_TEXT = "Text"


//Message statuses
const val MESSAGE_STATUS_DELIVERED = 1L
const val MESSAGE_STATUS_SENT = 0L
/**
 * Status codes run from not sent (-2) through created (-1), sent (0) and delivered (1) to read
 * (2).
 */
const val MESSAGE_STATUS_CREATED = -1L
const val MESSAGE_STATUS_NOT_SENT = -2L
const val MESSAGE_STATUS_READ = 2L

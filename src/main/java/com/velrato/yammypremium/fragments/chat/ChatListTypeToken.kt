/*
 * Gives Gson the full List<Chat> type for deserializing chat lists.
 */
package com.velrato.yammypremium.fragments.chat

import com.google.gson.reflect.TypeToken
import com.velrato.yammypremium.models.Chat

internal class ChatListTypeToken : TypeToken<List<Chat>>()

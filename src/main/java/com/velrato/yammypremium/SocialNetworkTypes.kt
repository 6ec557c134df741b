/*
 * Two-letter codes naming social networks, exposed to Java as static properties. They are var, so
 * any caller can reassign them.
 */
package com.velrato.yammypremium

public class SocialNetworkTypes {
    companion object {
        @JvmStatic
        public var VKONTAKTE: String = "VK"
        @JvmStatic
        public var FACEBOOK: String = "FB"
        @JvmStatic
        public var GOOGLE: String = "GG"
        @JvmStatic
        public var OK: String = "OK"
        @JvmStatic
        public var INSTAGRAMM: String = "IG"
        @JvmStatic
        public var TWITTER: String = "TW"
    }

}

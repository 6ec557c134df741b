package com.velrato.yammypremium.activities

/**
 * What the last clicked profile-event notification (types 50-99) carried: its media url and the
 * profile status of its match object. Each is "" when the response lacked it.
 */
object SocialService {
    var mediaUrl: String = ""
    var matchApiObject: String = ""
}

package com.velrato.yammypremium.activities

/**
 * RegisterUserResultHandler's name for RegistrationSaveSettingsConsumer, which is built from the
 * handler through its secondary constructor.
 */
internal typealias SaveSettingsSuccessConsumer = RegistrationSaveSettingsConsumer

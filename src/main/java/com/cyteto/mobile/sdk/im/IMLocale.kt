package com.cyteto.mobile.sdk.im

/**
 * Texts of the IM verification screen. Each one left null is taken from the SDK's string
 * resources (cyteto_im_*); set through CyteToServices.locale / IMServices.locale.
 */
class IMLocale @JvmOverloads constructor(
    var whatsappText: String? = null,
    var viberText: String? = null,
    var telegramText: String? = null,
    var toolbarText: String? = null,
    var titleText: String? = null,
    var descText: String? = null,
    var termsText: String? = null,
    var loadingText: String? = null
)

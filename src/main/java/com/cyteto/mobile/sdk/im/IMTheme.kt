/*
 * Holds optional colour values that startAuthentication passes to InternalService.
 */
package com.cyteto.mobile.sdk.im

class IMTheme(
    var backgroundColor: Int?,
    var toolbarTextColor: Int?,
    var toolbarColor: Int?,
)

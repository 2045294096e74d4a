package com.cyteto.mobile.sdk.im.data

/**
 * This class contains necessary properties for an IMInfo
 */
internal class IMInfo(
    /** brand of item*/
    val brand: String,
    /** package name of item*/
    var packageName: String,
    /** second package name of item*/
    val packageName2: String?,
    /** message string*/
    val message: String,
    /** installation status of app*/
    var isInstalled: Boolean
){
    /** "wa" is reported as "whatsapp" */
     val brandName:String
        get() = if (brand == "wa") "whatsapp" else brand
}

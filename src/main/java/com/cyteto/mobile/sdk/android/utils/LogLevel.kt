/*
 * The levels LogUtils.addLevel can enable; ERROR is the only one.
 */
package com.cyteto.mobile.sdk.android.utils

enum class LogLevel {
    ERROR
}

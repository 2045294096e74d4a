/*
 * Lazily builds one instance of T from the first argument given, and later arguments are ignored.
 */
package com.cyteto.mobile.sdk.android

open class SingletonHolder<T, A>(creator: (A) -> T) {
    @Volatile
    private var instance: T? = null
    private var creator: ((A) -> T)? = creator

    fun getInstance(arg: A): T {
        return instance ?: synchronized(this) {
            // Once the instance exists, creator is cleared.
            instance ?: creator!!(arg).also { instance = it; creator = null }
        }
    }
}

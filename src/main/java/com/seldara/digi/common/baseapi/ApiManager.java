/*
 * Declares a single no-argument call() hook for API manager types.
 */
package com.seldara.digi.common.baseapi;

public interface ApiManager {
    public abstract void call();
}

/*
 * Callback that receives a Wallet on success or a message on failure.
 */
package com.seldara.digi.common.utils;

import com.seldara.digi.member.repositories.Wallet;

public interface CustomCallbackAPI<T> {
        void onSucess(Wallet wallet);

        void onFailure(String message);
}

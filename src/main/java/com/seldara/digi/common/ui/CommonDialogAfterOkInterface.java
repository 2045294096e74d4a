/*
 * Callback CommonDialog and CommonDialogPermission run after ok closes them.
 */
package com.seldara.digi.common.ui;

@FunctionalInterface
public interface CommonDialogAfterOkInterface {
    void afterOkClicked();

}

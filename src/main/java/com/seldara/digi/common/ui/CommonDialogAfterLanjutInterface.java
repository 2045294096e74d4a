/*
 * Callback the two-button dialogs run after btn_lanjut closes them.
 */
package com.seldara.digi.common.ui;

@FunctionalInterface
public interface CommonDialogAfterLanjutInterface {
    void afterOkClicked();

}

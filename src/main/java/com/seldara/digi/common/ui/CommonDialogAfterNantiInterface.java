/*
 * Callback the two-button dialogs run after btn_nanti closes them.
 */
package com.seldara.digi.common.ui;

@FunctionalInterface
public interface CommonDialogAfterNantiInterface {
    void afterOkClicked();

}

/*
 * Checks the new-password and confirmation fields of the reset-password activity before the
 * password is submitted. validate() clears old errors, reads both fields, and runs its checks in a
 * fixed order. It stops at the first failure, so the user sees only one error at a time. It
 * returns true only when every check passes.
 */
package com.seldara.digi.member.ui.member_reset_password.step3.validator;

import android.text.TextUtils;

import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.ui.member_reset_password.step3.ResetPasswordInputBaruActivity;

public class ResetPasswordInputBaruValidator {
  ResetPasswordInputBaruActivity activity;

  public ResetPasswordInputBaruValidator(ResetPasswordInputBaruActivity activity) {
    this.activity = activity;
  }

  public boolean validate() {
    // Errors are cleared first so a message from an earlier failed attempt does not stay after the
    // input is corrected.
    activity.inputbaru_password.setError(null);
    activity.inputbaru_ulangi_password.setError(null);

    String password = activity.inputbaru_password.getText().toString();
    String confirmPassword = activity.inputbaru_ulangi_password.getText().toString();

    if (TextUtils.isEmpty(password)) {
      activity.inputbaru_password.setError("Password harus diisi");
      return false;
    }

    if (TextUtils.isEmpty(confirmPassword)) {
      activity.inputbaru_ulangi_password.setError("Ulangi Password harus diisi");
      return false;
    }

    // Confirmation is compared before the format and length rules, so a mismatch is reported on
    // the confirmation field even if the password is also too short.
    if (!password.equals(confirmPassword)) {
      activity.inputbaru_ulangi_password.setError("Tidak cocok dengan password anda.");
      activity.inputbaru_ulangi_password.requestFocus();
      return false;
    }

    // The password is rejected whenever Formatter.regexFormatPasswordAngka returns true.
    if (Formatter.regexFormatPasswordAngka(password)) {
      activity.inputbaru_password.setError("Password tidak sesuai standard, gunakan kombinasi huruf dan angka");
      activity.inputbaru_password.requestFocus();
      return false;
    }

    // Bounds are inclusive: a 7-character password fails, while 8 and 23 characters pass.
    if (password.length() < 8 || password.length() > 23) {
      activity.inputbaru_password.setError("Password baru minimal 8 digit dan maksimal 23 digit!");
      activity.inputbaru_password.requestFocus();
      return false;
    }

    return true;
  }
}

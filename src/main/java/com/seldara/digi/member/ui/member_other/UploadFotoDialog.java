package com.seldara.digi.member.ui.member_other;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * Upload helper of the web-view screens: they name the file they copy from a picked document after
 * the document's own name.
 */
public class UploadFotoDialog {

    private UploadFotoDialog() {
    }

    /**
     * The display name of the file behind uri: for a content uri the provider's display name, for a
     * file uri (or when the provider gives none) the last path segment. Never null: a missing uri
     * gives a name made from the current time.
     */
    public static String getNameFileFromUri(Context context, Uri uri) {
        String name = null;
        if (uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && context != null) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        name = cursor.getString(index);
                    }
                }
            } catch (RuntimeException e) {
                name = null;
            }
        }
        if ((name == null || name.isEmpty()) && uri != null) {
            name = uri.getLastPathSegment();
            if (name != null && name.contains("/")) {
                name = name.substring(name.lastIndexOf('/') + 1);
            }
        }
        if (name == null || name.isEmpty()) {
            name = "file_" + System.currentTimeMillis();
        }
        return name;
    }
}

package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import java.net.URISyntaxException;

public final class FilePathResolver {
    @SuppressLint({"NewApi"})
    public static String getPathFromUri(Context context, Uri uri) throws URISyntaxException {
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            // Document ids here look like "primary:DCIM/a.jpg" or "1234-5678:DCIM/a.jpg": the part
            // after the colon is appended to the root of the volume named before it. This assumes
            // the id contains a ':'.
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String[] volumeAndPath = DocumentsContract.getDocumentId(uri).split(":");
                String root = "primary".equalsIgnoreCase(volumeAndPath[0])
                        ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + volumeAndPath[0];
                return root + "/" + volumeAndPath[1];
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Ids that are not numeric (such as "msf:12" or "raw:/...") have no public
                // downloads row to look up, so they give null.
                try {
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)));
                } catch (NumberFormatException e) {
                    return null;
                }
            } else {
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String[] docIdParts = DocumentsContract.getDocumentId(uri).split(":");
                    String type = docIdParts[0];
                    // For any type other than image, video or audio, the query goes to the
                    // document Uri itself with the _id filter applied.
                    Uri contentUri = uri;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    selection = "_id=?";
                    // the id after the type fills the "_id=?" placeholder
                    selectionArgs = docIdParts.length > 1 ? new String[]{docIdParts[1]} : new String[0];
                    uri = contentUri;
                }
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // The query selects the "_data" column. A null cursor or a missing column causes
            // an exception, which is caught and turned into null.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                return null;
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }
}

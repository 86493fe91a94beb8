/*
 * Turns an image Uri into a file path by reading the media DATA column through the content
 * resolver. Document Uris from the media and downloads providers are first mapped to a content
 * Uri. A file Uri yields its own path, and any other Uri is queried as it is. null means no path
 * was found, including for document Uris from other providers.
 */
package com.elnorex.phonelocation.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** The file path behind a picked image's Uri. */
public class UriPathUtils {

    /** Also resolves the document Uris that pickers return from KitKat on (media and downloads providers). */
    public static String getPathAfterKitKat(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids have the form type:id, so the part after the colon is the row
                // id in the images table.
                String id = docId.split(":")[1];
                return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{id});
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Downloads document ids are read as plain numbers here; parseLong throws for any
                // other form.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return queryData(context, contentUri, null, null);
            }
            return null;
        }
        return getPath(context, uri);
    }

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return queryData(context, uri, null, null);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read, and an empty result gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // The cursor is closed even when reading the row throws.
            cursor.close();
        }
    }
}

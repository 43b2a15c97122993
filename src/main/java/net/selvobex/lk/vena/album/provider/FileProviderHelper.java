/*
 * A single static method with a fallback: FileProvider first on API 24 and later, otherwise
 * Uri.fromFile. Callers always get a Uri back and never see the IllegalArgumentException.
 */
package net.selvobex.lk.vena.album.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

import net.selvobex.lk.vena.album.global.AlbumAppGlobals;

/**
 * Turns a file into a Uri that may be handed to loaders and other apps: a content Uri of the SDK's
 * FileProvider (authority: package name + ".lk.fileprovider", declared in the manifest) from API 24
 * on, a file Uri before, or when the file lies outside the provider's paths.
 */
public final class FileProviderHelper {

    private FileProviderHelper() {
    }

    public static Uri getUriFromFile(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = AlbumAppGlobals.getContext();
            try {
                // The authority must match the provider declared in the manifest. A file outside
                // its configured paths makes getUriForFile throw IllegalArgumentException, which
                // the catch below handles.
                return FileProvider.getUriForFile(context, context.getPackageName() + ".lk.fileprovider", file);
            } catch (IllegalArgumentException e) {
                return Uri.fromFile(file);
            }
        }
        return Uri.fromFile(file);
    }
}

/*
 * Serves PNG files from the app's assets through content URIs with exactly three path segments,
 * which map directly onto an asset path. openTypedAssetFile returns the file, and when that asset
 * cannot be opened it falls back to the file of the same name in the sibling default folder. query
 * reports only the display name and size of the exact asset, without that fallback. Inserts,
 * updates and deletes are rejected.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import com.ixmevex.animatedwidgets.util.Validators.Assertions;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class WeatherIconsContentProvider extends ContentProvider {

    /**
     * The path holds one segment; append two more to reach the three that buildAssetPath requires.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.ixmevex.animatedwidgets.WeatherIconsContentProvider/weather_icons/");
    private static String[] MIME_TYPES = new String[] { "image/png" };
    private static final String[] DEFAULT_PROJECTION = new String[] {
        OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
    };

    /**
     * Example: a URI ending in weather_icons/x/y.png has the segments weather_icons, x and y.png
     * and maps to the asset weather_icons/x/y.png; any other segment count throws
     * IllegalArgumentException.
     */
    private static String buildAssetPath(final Uri uri){

        Assertions.assertNotNull(uri);

        final List<String> pathSegments = uri.getPathSegments();

        if (pathSegments.size() != 3){
            throw new IllegalArgumentException("The uri is invalid: " + uri.getPath());
        }

        final String assetPath = pathSegments.get(0) + "/" + pathSegments.get(1) + "/" + pathSegments.get(2);

        return assetPath;
    }

    /**
     * Builds the fallback path by replacing the middle segment with default, so
     * weather_icons/x/y.png becomes weather_icons/default/y.png; a missing fallback surfaces as
     * IllegalArgumentException, not FileNotFoundException.
     */
    private AssetFileDescriptor openDefaultAsset(final Uri uri) throws FileNotFoundException {

        Assertions.assertNotNull(uri);

        final AssetManager assets = getContext().getAssets();

        Assertions.assertNotNull(uri);

        final List<String> pathSegments = uri.getPathSegments();

        if (pathSegments.size() != 3){
            throw new IllegalArgumentException("The uri is invalid: " + uri.getPath());
        }

        final String assetPath = pathSegments.get(0) + "/default/" + pathSegments.get(2);

        AssetFileDescriptor descriptor = null;

        if (assetPath == null){
            throw new FileNotFoundException();
        }
        try {
            descriptor = assets.openFd(assetPath);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }

        return descriptor;
    }

    @Override // ContentProvider
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new RuntimeException("WeatherIconsContentProvider.delete not supported");
    }

    @Override // ContentProvider
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        return MIME_TYPES;
    }

    @Override // ContentProvider
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override // ContentProvider
    public Uri insert(Uri uri, ContentValues values) {
        throw new RuntimeException("WeatherIconsContentProvider.insert not supported");
    }

    @Override // ContentProvider
    public boolean onCreate() {
        return true;
    }

    /**
     * mimeTypeFilter and opts are ignored, and the asset is opened as it is.
     */
    @Override // ContentProvider
    public AssetFileDescriptor openTypedAssetFile(final Uri uri,
                                                  final String mimeTypeFilter,
                                                  final Bundle opts) throws FileNotFoundException {

        final AssetManager assets = getContext().getAssets();

        String assetPath = buildAssetPath(uri);

        if (assetPath == null){
            throw new FileNotFoundException();
        }

        AssetFileDescriptor descriptor = null;

        try {
            descriptor = assets.openFd(assetPath);
        } catch (IOException e) {
            Assertions.assertNotNull(uri);

            final List<String> pathSegments = uri.getPathSegments();

            if (pathSegments.size() != 3){
                throw new IllegalArgumentException("The uri is invalid: " + uri.getPath());
            }

            // A request already aimed at the default folder has nothing to fall back to, so its
            // open error is rethrown wrapped; a request for any other folder falls back to default
            // once.
            boolean isDefaultPicture = "default".compareTo(pathSegments.get(1)) == 0;

            if (isDefaultPicture) {
                throw new IllegalArgumentException(e.getMessage(), e);
            } else {
                //We try to open the default asset.
                descriptor = this.openDefaultAsset(uri);
            }
        }

        return descriptor;
    }

    /**
     * Opens the asset only to read its length and closes it before returning; selection,
     * selectionArgs and sortOrder are ignored, and a missing asset throws instead of falling back
     * to the default folder.
     */
    @Override // ContentProvider
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        String assetPath = buildAssetPath(uri);

        if (assetPath == null){
            throw new IllegalArgumentException("The uri is invalid: " + uri);
        }

        if (projection == null) {
            projection = DEFAULT_PROJECTION;
        }

        final AssetManager assets = getContext().getAssets();

        AssetFileDescriptor descriptor = null;

        try {
            descriptor = assets.openFd(assetPath);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }

        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        int i = 0;

        // Unknown column names are skipped and the arrays are trimmed to the filled count: the
        // projection DISPLAY_NAME, "foo", SIZE gives i = 2 and the columns DISPLAY_NAME and SIZE.
        // DISPLAY_NAME holds the whole asset path, not only the file name.
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                cols[i] = OpenableColumns.DISPLAY_NAME;
                values[i++] = assetPath;
            }
            else if (OpenableColumns.SIZE.equals(col)) {
                cols[i] = OpenableColumns.SIZE;
                values[i++] = descriptor.getLength();
            }
        }

        try {
            // A close failure is ignored because the length has already been read.
            descriptor.close();
        } catch (IOException e) {
        }

        cols = Arrays.copyOf(cols, i);
        values = Arrays.copyOf(values, i);

        // Always exactly one row, describing the one asset.
        MatrixCursor cursor = new MatrixCursor(cols, 1);
        cursor.addRow(values);
        return cursor;
    }

    @Override // ContentProvider
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new RuntimeException("WeatherIconsContentProvider.update not supported");
    }
}

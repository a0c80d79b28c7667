/*
 * Checks WeatherIconsContentProvider through a ContentResolver, the way a widget host reaches it,
 * and checks how ImageLoadTaskFactory handles a missing file. read joins the provider's content
 * URI with a relative icon path, opens it as a typed PNG asset, and copies the stream in 4096-byte
 * chunks into a byte array that the assertions compare.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import com.ixmevex.animatedwidgets.util.image.ImageLoadTaskFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class WeatherIconsContentProviderTest {

    private static byte[] read(final ContentResolver resolver, final String path) throws Exception {
        final Uri uri = Uri.withAppendedPath(WeatherIconsContentProvider.CONTENT_URI, path);
        try (AssetFileDescriptor descriptor = resolver.openTypedAssetFileDescriptor(uri, "image/png", null);
             InputStream in = descriptor.createInputStream()) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream and never returns 0 for a non-empty buffer,
            // so "> 0" ends the loop only at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void servesAnIconAndFallsBackToTheDefaultSet() throws Exception {
        // The provider is registered under this authority, so URIs under that authority resolve to
        // it through the application's resolver.
        Robolectric.setupContentProvider(WeatherIconsContentProvider.class,
                "com.ixmevex.animatedwidgets.WeatherIconsContentProvider");
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        final byte[] sun = read(resolver, "default/sun.png");
        assertEquals("image/png", resolver.getType(Uri.withAppendedPath(WeatherIconsContentProvider.CONTENT_URI, "default/sun.png")));
        // 0x89 followed by 'P' are the first two bytes of the PNG file signature, so real image
        // data was served.
        assertEquals((byte) 0x89, sun[0]);
        assertEquals('P', sun[1]);
        // The sun and moon icons must differ, which rules out the same file being served for every
        // name.
        assertFalse(java.util.Arrays.equals(sun, read(resolver, "default/moon.png")));
        // A set without its own icons is served from default/.
        assertArrayEquals(sun, read(resolver, "dark/sun.png"));

        // A query with no projection must return one row whose display name is the path under
        // weather_icons and whose size equals the number of bytes read.
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(WeatherIconsContentProvider.CONTENT_URI, "default/sun.png"),
                null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("weather_icons/default/sun.png",
                    cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(sun.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void anImageThatWasDeletedShowsNothing() throws Exception {
        // Async tasks run inline on the calling thread, so execute completes the background work
        // at once and only the main-looper delivery is left for idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Creating a temp file and then deleting it yields a file URI that points at nothing.
        final File deleted = File.createTempFile("icon", ".png");
        deleted.delete();
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The load is asked for at 40 by 40 with a null last argument; it must fail without
        // throwing and leave the ImageView with no drawable.
        ImageLoadTaskFactory.create(view, Uri.fromFile(deleted), RuntimeEnvironment.getApplication(), 40, 40, null).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getDrawable());
    }
}

/*
 * A single shared instance drains a stream into memory in 8 KB chunks and decodes it once at the
 * end, turning any read failure into an HttpException.
 */
package com.ixmevex.animatedwidgets.util.io;

import com.ixmevex.animatedwidgets.util.exception.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole response stream into a String (UTF-8). The stream is not closed.
 */
public final class InputStreamConverter {
    private static final InputStreamConverter INSTANCE = new InputStreamConverter();

    private InputStreamConverter() {
    }

    public static InputStreamConverter getInputStreamConverter() {
        return INSTANCE;
    }

    /**
     * @throws HttpException when the stream cannot be read.
     */
    public String convertToString(final InputStream inputStream) {
        try {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at the end of the stream; an empty stream gives an empty
            // string.
            while ((read = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            // Decoding all bytes at once keeps a multi-byte UTF-8 character that straddles two
            // chunks intact.
            return output.toString("UTF-8");
        } catch (IOException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }
}

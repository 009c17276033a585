/*
 * Turns stored text bytes into a string, either read directly as UTF-8 or first inflated with zlib
 * and then read as UTF-8.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads the dictionary's texts: mode 0 is plain UTF-8, mode 1 is UTF-8 compressed with zlib
 * (java.util.zip.Deflater), as the dictionary builder writes them.
 */
public class TextDecoder {

    public String decode(byte[] bytes, int mode) {
        // Any mode other than 0 is treated as compressed.
        if (mode == 0) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        Inflater inflater = new Inflater();
        inflater.setInput(bytes);
        // The initial capacity of three times the input is only a first guess; the stream grows
        // past it when needed.
        ByteArrayOutputStream text = new ByteArrayOutputStream(bytes.length * 3);
        byte[] buffer = new byte[512];
        try {
            while (!inflater.finished()) {
                int length = inflater.inflate(buffer);
                // Zero bytes out while the inflater wants more input means the data ended before
                // its end marker; without this check the loop would spin forever.
                if (length == 0 && inflater.needsInput()) {
                    throw new IllegalArgumentException("Compressed text is cut short");
                }
                text.write(buffer, 0, length);
            }
        } catch (DataFormatException e) {
            throw new IllegalArgumentException("Not a compressed text", e);
        } finally {
            // Frees the inflater's native memory on every path, including the ones that throw.
            inflater.end();
        }
        return new String(text.toByteArray(), StandardCharsets.UTF_8);
    }
}

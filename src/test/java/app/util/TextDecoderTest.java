/*
 * Checks TextDecoder.decode, whose second argument selects how the bytes are stored: 0 reads them
 * as UTF-8 text, 1 inflates zlib data (the format DeflaterOutputStream writes) first. The sample
 * mixes quotes, an em dash and an accented letter so that multi-byte UTF-8 survives both paths.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class TextDecoderTest {

    @Test
    public void modeZeroIsPlainAndModeOneIsCompressed() throws Exception {
        String text = "feeling or showing pleasure; \"a glad smile\" — naïve";
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(compressed)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        TextDecoder decoder = new TextDecoder();
        assertEquals(text, decoder.decode(text.getBytes(StandardCharsets.UTF_8), 0));
        assertEquals(text, decoder.decode(compressed.toByteArray(), 1));

        // Half a deflated stream, and plain text passed as mode 1, must both fail with
        // IllegalArgumentException instead of returning partial or garbled text.
        byte[] cut = Arrays.copyOf(compressed.toByteArray(), compressed.size() / 2);
        assertThrows(IllegalArgumentException.class, () -> decoder.decode(cut, 1));
        assertThrows(IllegalArgumentException.class, () -> decoder.decode(text.getBytes(StandardCharsets.UTF_8), 1));
    }
}

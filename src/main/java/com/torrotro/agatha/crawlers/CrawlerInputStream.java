package com.torrotro.agatha.crawlers;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The UTF-8 bytes of a JSON text followed by those of a reader's text, read from the reader only
 * as the stream is consumed.
 */
public class CrawlerInputStream extends InputStream {

    private final Reader reader;
    private final char[] chars = new char[8192];
    private byte[] buffer;
    private int position;

    public CrawlerInputStream(String json, Reader reader) {
        this.reader = reader;
        this.buffer = json.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        while (position == buffer.length) {
            int count = reader.read(chars, 0, chars.length - 1);
            if (count < 0) {
                return -1;
            }
            // A surrogate pair split between two reads would be encoded as two broken characters.
            if (count > 0 && Character.isHighSurrogate(chars[count - 1])) {
                int next = reader.read();
                if (next >= 0) {
                    chars[count++] = (char) next;
                }
            }
            buffer = new String(chars, 0, count).getBytes(StandardCharsets.UTF_8);
            position = 0;
        }
        int count = Math.min(length, buffer.length - position);
        System.arraycopy(buffer, position, bytes, offset, count);
        position += count;
        return count;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}

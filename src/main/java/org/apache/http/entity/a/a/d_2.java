/*
 * Wraps a file as a part body with a media type and the fixed value "binary" from d(). The public
 * constructor passes through two private ones to the one that rejects a null file and stores its
 * name for b(). a(OutputStream) copies the file's bytes as they are at that moment, and e() reads
 * the file's size on each call.
 */
package org.apache.http.entity.a.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class d_2 extends a_2 {
    private final String c;
    private final File a;
    private final String b;

    private d_2(File file, String mediaType) {
        super(mediaType);
        if (file == null) {
            throw new IllegalArgumentException("File may not be null");
        }
        this.a = file;
        this.b = file.getName();
        // Nothing else assigns c, so c() returns null for every instance.
        this.c = null;
    }

    private d_2(File file, String mediaType, byte ignored) {
        this(file, mediaType);
    }

    public d_2(File file, String mediaType, char ignored) {
        this(file, mediaType, (byte) 0);
    }

    @Override
    public final void a(OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        // A fresh stream is opened on each call, so the body can be written more than once, and
        // the finally block closes it even when a write throws.
        InputStream in = new FileInputStream(this.a);
        try {
            byte[] tmp = new byte[4096];
            while (true) {
                int l = in.read(tmp);
                if (l != -1) {
                    out.write(tmp, 0, l);
                } else {
                    out.flush();
                    return;
                }
            }
        } finally {
            in.close();
        }
    }

    @Override
    public final String c() {
        return this.c;
    }

    @Override
    public final long e() {
        return this.a.length();
    }

    @Override
    public final String b() {
        return this.b;
    }

    @Override
    public final String d() {
        return "binary";
    }
}

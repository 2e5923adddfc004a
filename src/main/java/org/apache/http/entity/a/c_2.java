/*
 * Serializes a list of parts into multipart form and works out the total length. Each part is
 * framed by "--", the boundary and CRLF, then headers chosen by the mode, a blank line, the body
 * and CRLF; a closing "--boundary--" line ends the output. a() runs the same writer without bodies
 * to count the framing bytes, so length and output stay consistent.
 */
package org.apache.http.entity.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public final class c_2 {
    private static final ByteArrayBuffer c;
    private static final ByteArrayBuffer d;
    private static final ByteArrayBuffer e;
    private final String h;
    private final Charset g;
    public final List<a_2> a;
    final int b;
    private final String f;

    static {
        c = a(e_2.a, ": ");
        d = a(e_2.a, "\r\n");
        e = a(e_2.a, "--");
    }

    /**
     * The encoder's backing array can be longer than its output, so only the bytes from position
     * through remaining are copied.
     */
    private static ByteArrayBuffer a(Charset charset, String str) {
        CharBuffer charBuffer = CharBuffer.wrap(str);
        ByteBuffer encoded = charset.encode(charBuffer);
        ByteArrayBuffer bab = new ByteArrayBuffer(encoded.remaining());
        bab.append(encoded.array(), encoded.position(), encoded.remaining());
        return bab;
    }

    private static void a(ByteArrayBuffer buffer, OutputStream output) throws IOException {
        output.write(buffer.buffer(), 0, buffer.length());
    }

    private static void a(String s, Charset charset, OutputStream output) throws IOException {
        a(a(charset, s), output);
    }

    private static void a(String s, OutputStream output) throws IOException {
        a(a(e_2.a, s), output);
    }

    /**
     * Writes one header as name, ": ", value and CRLF, encoding the name and value with the given
     * charset.
     */
    private static void a(f field, Charset charset, OutputStream output) throws IOException {
        a(field.a, charset, output);
        a(c, output);
        a(field.b, charset, output);
        a(d, output);
    }

    public c_2(String subType, String boundary, int mode) {
        if (boundary == null) {
            throw new IllegalArgumentException("Multipart boundary may not be null");
        }
        this.f = subType;
        this.g = e_2.a;
        this.h = boundary;
        this.a = new ArrayList();
        this.b = mode;
    }

    final void a(int multipartMode, OutputStream output, boolean writeContent) throws IOException {
        ByteArrayBuffer boundaryChunk = a(this.g, this.h);
        for (a_2 part : this.a) {
            a(e, output);
            a(boundaryChunk, output);
            a(d, output);
            b_2 header = part.a;
            // Mode 1 writes every header of the part in insertion order; mode 2 writes only
            // Content-Disposition and, when the body's b() is non-null, Content-Type; any other
            // mode writes no header lines, only the blank line.
            if (multipartMode == d_2.a) {
                for (f fieldHeader : header) {
                    a(fieldHeader.a, output);
                    a(c, output);
                    a(fieldHeader.b, output);
                    a(d, output);
                }
            } else if (multipartMode == d_2.b) {
                a(part.a.a("Content-Disposition"), this.g, output);
                if (part.b.b() != null) {
                    a(part.a.a("Content-Type"), this.g, output);
                }
            }
            // The CRLF that follows the last header line, or follows the boundary line directly,
            // leaves the empty line that separates headers from the body.
            a(d, output);
            if (writeContent) {
                part.b.a(output);
            }
            a(d, output);
        }
        // Closing delimiter: "--", the boundary, "--" and CRLF.
        a(e, output);
        a(boundaryChunk, output);
        a(e, output);
        a(d, output);
    }

    /**
     * If any body reports a negative length, the total is unknown and -1 is returned. Otherwise
     * the framing bytes are added to the body total: with a 3-character boundary, a mode that
     * writes no headers, one-byte characters and one 10-byte part, the part framing is
     * 2+3+2+2+2=11, the closing line is 2+3+2+2=9, and the result is 20+10=30.
     */
    public final long a() {
        long total = 0;
        for (a_2 part : this.a) {
            long partLength = part.b.e();
            if (partLength < 0) {
                return -1;
            }
            total += partLength;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            a(this.b, out, false);
            return ((long) out.toByteArray().length) + total;
        } catch (IOException ex) {
            return -1;
        }
    }
}

/*
 * Builds a multipart body. Parts are appended to a list and later written to a stream, each framed
 * by a boundary line, header lines, a blank line and its content, followed by a closing boundary.
 * The boundary and the mode are fixed at construction, and the mode picks which header lines each
 * part gets. The separator byte sequences are built once in the static initializer and shared by
 * every instance. b() adds each part's reported length to the size of the framing, rendered
 * without content, and returns -1 if any part length is negative.
 */
package org.apache.jpush.http.entity.mime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public final class c {

    /**
     * z[0] is the message thrown for a null boundary, and z[2] and z[1] are the keys looked up in
     * each part's header in the second mode.
     */
    private static final String[] z;
    // written between a header field's name and its value
    private static final ByteArrayBuffer a;
    // written at the end of each line
    private static final ByteArrayBuffer b;
    // written around the boundary
    private static final ByteArrayBuffer c_3;
    private final String d_3;
    /**
     * The charset is always e.a; it encodes the boundary and the header fields written in the
     * second mode.
     */
    private final Charset e_2;
    private final String f;
    private final List<a> g;
    private final int h;

    static {
        // the first three decoded strings form z, the last three the byte separators
        String[] encoded = {"", "", "", "", "", ""};
        // Each string is restored by XORing every character with a key that cycles through five
        // values by position, and the result is interned.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    default:
                        mask = 106;
                        break;
                }
                chars[i] = (char) (mask ^ chars[i]);
                i++;
            } while (i < chars.length);
            decoded[n] = new String(chars).intern();
        }
        z = new String[] {decoded[0], decoded[1], decoded[2]};
        // The three separators are encoded to bytes once with e.a.
        a = a(e.a, decoded[3]);
        b = a(e.a, decoded[4]);
        c_3 = a(e.a, decoded[5]);
    }

    public c(
            String subType,
            final String boundary,
            final int mode) {
        super();
        // Only the boundary is checked; a null one throws IllegalArgumentException carrying z[0].
        if (boundary == null) {
            throw new IllegalArgumentException(z[0]);
        }
        this.d_3 = subType;
        this.e_2 = e.a;
        this.f = boundary;
        this.g = new ArrayList<a>();
        this.h = mode;
    }

    private static ByteArrayBuffer a(
            final Charset charset, final String string) {
        // Only position through remaining is copied, because the encoder's backing array can be
        // longer than the encoded bytes.
        final ByteBuffer encoded = charset.encode(CharBuffer.wrap(string));
        final ByteArrayBuffer bab = new ByteArrayBuffer(encoded.remaining());
        bab.append(encoded.array(), encoded.position(), encoded.remaining());
        return bab;
    }

    private void a(final int mode, final OutputStream out, final boolean writeContent) throws IOException {

        // The boundary is encoded once per write and reused for every part and for the closing
        // line.
        final ByteArrayBuffer boundary = a(e_2, this.f);
        b header;
        for (final a part : g) {

            // boundary
            a(c_3, out);
            a(boundary, out);
            a(b, out);

            header = part.b();

            // The mode is used 1-based as an index into c$1.a, so a mode below 1 throws
            // ArrayIndexOutOfBoundsException; table values other than 1 and 2 write no header
            // lines.
            switch (c$1.a[mode - 1]) {
            case 1:
                // Every header field is written in iteration order as its name, separator a, its
                // value and line end b.
                for (final f field : header) {
                    a(field.a(), out);
                    a(a, out);
                    a(field.b(), out);
                    a(b, out);
                }
                break;
            case 2:
                // Only the fields keyed z[2] and then z[1] are written, the second only when
                // part.a().b() is non-null.
                a(part.b().a(z[2]), e_2, out);
                if (part.a().b() != null) {
                    a(part.b().a(z[1]), e_2, out);
                }
                break;
            default:
                break;
            }
            // This second line end after the header lines leaves an empty line before the content.
            a(b, out);
            // When this is false, only the framing is written, which is how b() measures it.
            if (writeContent) {
                part.a().a(out);
            }
            a(b, out);
        }
        // closing boundary
        a(c_3, out);
        a(boundary, out);
        a(c_3, out);
        a(b, out);
    }

    private static void a(final String s, final OutputStream out) throws IOException {
        final ByteArrayBuffer bytes = a(e.a, s);
        a(bytes, out);
    }

    private static void a(
            final String s, final Charset charset, final OutputStream out) throws IOException {
        final ByteArrayBuffer bytes = a(charset, s);
        a(bytes, out);
    }

    private static void a(
            final ByteArrayBuffer bytes, final OutputStream out) throws IOException {
        // Only the used length is written, not the buffer's whole capacity.
        out.write(bytes.buffer(), 0, bytes.length());
    }

    private static void a(
            final f field, final Charset charset, final OutputStream out) throws IOException {
        a(field.a(), charset, out);
        a(a, out);
        a(field.b(), charset, out);
        a(b, out);
    }

    /**
     * The live list is returned, so parts added through it are written too.
     */
    public final List<a> a() {
        return g;
    }

    public final void a(final OutputStream out) throws IOException {
        // The full body is written with the mode given at construction.
        a(h, out, true);
    }

    public final void a(final a bodyPart) {
        this.g.add(bodyPart);
    }

    // total length of all parts plus the multipart framing, or -1 if unknown
    public final long b() {
        long contentLen = 0;
        for (final a part: this.g) {
            // A negative part length means unknown, and one such part makes the total -1. For
            // example, parts of 100 and 50 bytes with 180 framing bytes give 330.
            final long len = part.a().e();
            if (len >= 0) {
                contentLen += len;
            } else {
                return -1;
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The framing is rendered into memory without content, and an IOException there also
            // yields -1.
            a(h, out, false);
            final byte[] extra = out.toByteArray();
            return contentLen + extra.length;
        } catch (final IOException ex) {
            return -1;
        }
    }

}

package com.jalsalix.plusgps.util.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the decrypter of the encrypted properties asset, whose code is not part of this
 * build. It decrypts nothing: NikeProperties catches the exception and uses its defaults.
 */
public final class b {

    private b() {
    }

    public static void a(InputStream in, OutputStream out, String key) throws IOException {
        throw new IOException("No decrypter for encrypted properties in this build");
    }
}

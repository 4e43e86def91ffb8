/*
 * Hashes a file by streaming it through an MD5 digest in 8 KB blocks. The 16-byte result is
 * written out as 32 lowercase hex digits.
 */
package files;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Names a file by its content: the MD5 of its bytes in hex. */
public final class FileHasher {
    public final Context context;

    public FileHasher(Context context) {
        this.context = context;
    }

    public static String hash(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            // Feeds in only the n bytes read, because the last block seldom fills the buffer.
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x keeps a leading zero, so 0x0a gives 0a. A negative byte such as -1 prints as
            // ff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

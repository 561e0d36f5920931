package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads an avatar file of the avatar directory ("automatic_avatar" or "picked_avatar") as text
 * (ByteEncoding), to be sent with the account.
 */
public final class FileEncoder {

    private FileEncoder() { }

    public static String encode(String avatarFileName) throws IOException {
        File file = new File(UserSession.getAvatarDirectory() + avatarFileName);
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    throw new IOException("Unexpected end of " + file);
                }
                read += n;
            }
        }
        return ByteEncoding.encode(bytes);
    }
}

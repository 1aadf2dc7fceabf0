/*
 * Produces hex-encoded message digests of files and strings; failures come back as an empty
 * string, not an exception.
 */
package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hashes {
    /**
     * Adding 0x100 forces three hex digits before the first is cut off, so every byte yields two:
     * 0x0A becomes 266, then "10a", then "0a".
     */
    public static String toHex(byte[] buffer) {
        StringBuffer strbuf = new StringBuffer();
        for (int i = 0; i < buffer.length; i++) {
            strbuf.append(Integer.toString((buffer[i] & 0xFF)+0x100, 16)
                    .substring(1));
        }
        return strbuf.toString();
    }

    public static String fileMd5(File file) {

        return digest(file, "MD5");
    }

    /**
     * Reads the file in 1 KB chunks; an unknown algorithm name or a read error returns "".
     */
    public static String digest(File file, String algorithm) {

        FileInputStream is;

        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            is = new FileInputStream(file);

            try {
                byte[] buffer = new byte[1024];
                int read;

                while ((read = is.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }

                return toHex(digest.digest());

            } finally {
                is.close();
            }

        } catch (NoSuchAlgorithmException | IOException e) {

            return "";
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns "" when MD5 is
     * unavailable, which setImei checks for.
     */
    public static String md5(String str){
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            byte[] digest = md5.digest();

            StringBuffer hexString = new StringBuffer();
            for (byte aDigest : digest) {
                hexString.append(Integer.toHexString(0xFF & aDigest));
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }
}

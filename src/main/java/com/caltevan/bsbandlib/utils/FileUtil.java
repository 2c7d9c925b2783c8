package com.caltevan.bsbandlib.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers for the firmware download and the signed requests.
 */
public class FileUtil {

    /**
     * Lower-case hex MD5 of the bytes, or null if MD5 is unavailable.
     */
    public static String makeMD5(byte[] data) {
        try {
            return BaseUtil.formatByteArray2HexString(MessageDigest.getInstance("MD5").digest(data), false);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFileCleanly(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileCleanly(child);
            }
        }
        file.delete();
    }

    /**
     * Unpacks a zip into dir (made if missing). Entries that would land outside dir fail the unpack.
     */
    public static boolean unpackZip(File zip, File dir) {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(zip));
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        copy(zis, os);
                    } finally {
                        os.close();
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(zis);
        }
    }

    /**
     * The first file named name in dir (and its sub-folders when recursive), or null.
     */
    public static File searchFile(File dir, String name, boolean recursive) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return null;
        }
        for (File child : children) {
            if (child.isFile() && child.getName().equals(name)) {
                return child;
            }
        }
        if (recursive) {
            for (File child : children) {
                File found = child.isDirectory() ? searchFile(child, name, true) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The whole file as UTF-8 text, or null if it cannot be read.
     */
    public static String readFileStringContent(File file) {
        byte[] data = readBytes(file);
        return data == null ? null : new String(data, java.nio.charset.Charset.forName("UTF-8"));
    }

    /**
     * Whether the file's MD5 equals md5 (hex, any case).
     */
    public static boolean checkFileMD5(File file, String md5) {
        byte[] data = readBytes(file);
        return data != null && md5 != null && md5.equalsIgnoreCase(makeMD5(data));
    }

    private static byte[] readBytes(File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(is, bos);
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            close(is);
        }
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[4096];
        int len;
        while ((len = is.read(buf)) > 0) {
            os.write(buf, 0, len);
        }
    }

    private static void close(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
        }
    }
}

/*
 * Downloads one file over a URL connection into a "download" folder under the given directory,
 * reporting start, progress, error and finish through a BSDownloadCallback. run() does all the
 * work: it opens the connection and rejects a body with no positive length. It names the target
 * after the last URL segment and refuses any name that would not sit directly in the download
 * folder. It then either writes chunks to disk as they arrive, or collects the whole body,
 * AES-decrypts it with a key from the JNI config and writes the plaintext. A body shorter than the
 * announced length deletes the file and reports an error.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.c.AesCipher;
import com.caltevan.bsbandlib.c.BSLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class BSDownloadRequest implements Runnable {

    private static final String TAG = "FirmwareDownloadRequest";

    public interface BSDownloadCallback {
        void onDownloadStart(int length);

        void onDownloadProgress(float progress);

        void onDownloadError();

        void onDownloadFinish(File file);
    }

    private String sourceUrl;
    private String localDir;
    private boolean needDecode;
    private URL url;
    private InputStream inputStream;
    private URLConnection connection;
    private OutputStream outputStream;
    private int contentLength = 0;
    /**
     * Kept as a float so the progress division is fractional, e.g. 4096 of 8192 bytes reports 0.5
     * rather than integer 0.
     */
    private float downloadedBytes = 0;
    private BSDownloadCallback callback;

    public BSDownloadRequest(String sourceUrl, String localDir, boolean needDecode, BSDownloadCallback callback) {
        this.needDecode = needDecode;
        this.sourceUrl = sourceUrl;
        // For a base of /data this gives /data/download/, the folder run() creates and the only
        // parent a saved file may have.
        this.localDir = localDir + "/download/";
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            url = new URL(sourceUrl);
            connection = url.openConnection();
            inputStream = connection.getInputStream();
            contentLength = connection.getContentLength();
            // getContentLength() gives -1 when the server sends no length; rejecting it also keeps
            // the progress divisions below from dividing by zero.
            if (contentLength <= 0) {
                callback.onDownloadError();
                inputStream.close();
                return;
            }
            callback.onDownloadStart(contentLength);
            File downloadDir = new File(localDir);
            if (!downloadDir.exists()) {
                // mkdir() creates only the last level, so the base directory passed to the
                // constructor must already exist.
                downloadDir.mkdir();
            }
            String filename = sourceUrl.substring(sourceUrl.lastIndexOf("/"));
            int idx = localDir.lastIndexOf("/");
            if (idx != localDir.length() - 1) {
                localDir += "/";
            }
            filename = localDir + filename;
            BSLogger.info(TAG, "fileName=" + filename + " len=" + contentLength);
            File file = new File(filename);
            File parentDir = file.getCanonicalFile().getParentFile();
            // Comparing canonical paths rejects a segment such as "..", which resolves to the base
            // folder; that folder's parent is not the download folder, so nothing is written
            // outside it.
            if (parentDir == null || !parentDir.equals(downloadDir.getCanonicalFile())) {
                callback.onDownloadError();
                inputStream.close();
                return;
            }
            int len = contentLength;
            if (file.exists()) {
                file.delete();
            }
            outputStream = new FileOutputStream(file);
            // The buffer never exceeds the announced length, e.g. a 3000-byte file reads into a
            // 3000-byte buffer.
            byte[] buffer = new byte[Math.min(len, 8192)];
            byte[] content = null;
            if (needDecode) {
                // Decryption needs the whole ciphertext, so each chunk is appended by copying
                // content into a new array one chunk longer.
                while ((len = inputStream.read(buffer)) > 0) {
                    BSLogger.verbose(TAG, "len=" + len + " total=" + buffer.length);
                    downloadedBytes += len;
                    callback.onDownloadProgress(downloadedBytes / contentLength);
                    if (content == null) {
                        content = new byte[len];
                        System.arraycopy(buffer, 0, content, 0, len);
                    } else {
                        byte[] temp = new byte[content.length + len];
                        System.arraycopy(content, 0, temp, 0, content.length);
                        System.arraycopy(buffer, 0, temp, content.length, len);
                        content = temp;
                    }
                }
                // A null result means decryption failed; the streams are closed first so the empty
                // target file can be deleted.
                byte[] decryption = AesCipher.decrypt(BSBandJniHelper.getInstance().getConfigValue(BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_AES256_KEY_DOWNLOAD), content);
                if (decryption != null) {
                    len = decryption.length;
                    outputStream.write(decryption, 0, len);
                } else {
                    outputStream.close();
                    inputStream.close();
                    file.delete();
                    callback.onDownloadError();
                    return;
                }
            } else {
                // Without decoding, each chunk goes straight to disk, so memory stays at one
                // buffer.
                while ((len = inputStream.read(buffer)) > 0) {
                    BSLogger.verbose(TAG, "len=" + len + " total=" + buffer.length);
                    downloadedBytes += len;
                    callback.onDownloadProgress(downloadedBytes / contentLength);
                    outputStream.write(buffer, 0, len);
                }
            }
            // Both streams are closed before the length check so a short file can be deleted.
            outputStream.close();
            inputStream.close();
            // A body that ends before the announced length (the server closed early) is an error.
            if (downloadedBytes < contentLength) {
                file.delete();
                callback.onDownloadError();
                return;
            }
            callback.onDownloadFinish(file);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onDownloadError();
        } catch (IOException e) {
            e.printStackTrace();
            callback.onDownloadError();
        }
    }
}

/*
 * Downloads over HTTP(S) with 30-second connect and read timeouts. getText reads a whole response
 * into a string, while save grows a local file by one ranged request per call. Both open a fresh
 * connection through open and disconnect it in finally, and copy moves the bytes with an optional
 * length cap.
 */
package pl.com.galmelix.szafir.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pobieranie przez HTTP(S): tekst (np. deskryptor nowej wersji) oraz plik po kawałku, z
 * wznawianiem przerwanego pobierania (nagłówek Range). Serwer pośredniczący bierze się
 * z właściwości systemowych (ConfigManager.setParamsToSystemAndEngine).
 */
public class HttpClientHelper {

    /** Rozmiar kawałka pobieranego przez jedno wywołanie {@link #save(String, File)}. */
    private static final long CHUNK_SIZE = 512 * 1024;
    private static final int TIMEOUT = 30 * 1000;

    private HttpClientHelper() {
    }

    public static String getText(String address, String charset) throws IOException {
        HttpURLConnection connection = open(address);
        try {
            // Any code other than 200 raises IOException before the body is read.
            check(connection, HttpURLConnection.HTTP_OK);
            InputStream is = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Long.MAX_VALUE means no cap, so the whole body is buffered in memory.
                copy(is, out, Long.MAX_VALUE);
                return new String(out.toByteArray(), charset);
            } finally {
                is.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Dopisuje do pliku kolejny kawałek zasobu (od bieżącego rozmiaru pliku).
     *
     * @return rozmiar pliku po zapisie
     */
    public static long save(String address, File file) throws IOException {
        // The current file length is the resume point, so data kept from earlier calls is not
        // fetched again.
        long start = file.exists() ? file.length() : 0;
        HttpURLConnection connection = open(address);
        try {
            // Example: a file of 1048576 bytes requests bytes=1048576-1572863, which is the next
            // 524288 bytes.
            connection.setRequestProperty("Range", "bytes=" + start + "-" + (start + CHUNK_SIZE - 1));
            int code = connection.getResponseCode();
            // Other codes, such as 416 for a range past the end, throw IOException before the file
            // is opened.
            if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + address);
            }
            // Serwer bez obsługi Range odsyła cały plik: zapis od początku.
            boolean append = (code == HttpURLConnection.HTTP_PARTIAL);
            InputStream is = connection.getInputStream();
            OutputStream os = new FileOutputStream(file, append);
            try {
                // A 206 reply is capped at one chunk, while a 200 reply overwrites the file with
                // the full body.
                copy(is, os, append ? CHUNK_SIZE : Long.MAX_VALUE);
            } finally {
                os.close();
                is.close();
            }
        } finally {
            connection.disconnect();
        }
        // When the server honours Range, the returned size grows by at most CHUNK_SIZE per call.
        return file.length();
    }

    private static HttpURLConnection open(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static void check(HttpURLConnection connection, int expected) throws IOException {
        int code = connection.getResponseCode();
        if (code != expected) {
            throw new IOException("HTTP " + code + " " + connection.getURL());
        }
    }

    private static void copy(InputStream is, OutputStream os, long limit) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int len;
        // Each read asks for the smaller of the buffer size and what remains under the limit, so
        // the int cast never exceeds 8192. The loop ends at the limit or at the end of the stream.
        while (total < limit && (len = is.read(buffer, 0, (int) Math.min(buffer.length, limit - total))) > 0) {
            os.write(buffer, 0, len);
            total += len;
        }
    }
}

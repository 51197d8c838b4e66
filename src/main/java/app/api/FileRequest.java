/*
 * Volley request that POSTs one file as a multipart/form-data body. The content type header and
 * the body share a random boundary chosen per request. getBody reads the whole file into memory
 * and wraps it in a single part named "file", with a MIME type guessed from the file name.
 * Responses are parsed by ApiRequest like any other API call.
 */
package app.api;

import com.android.volley.AuthFailureError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.UUID;

/**
 * The file travels with the request, as the one part of a multipart body. Form params are always
 * null here.
 */
public class FileRequest extends ApiRequest {

    public final File file;
    public final String boundary = UUID.randomUUID().toString();

    public FileRequest(int method, String url, File file, ApiCallback callback) {
        super(method, url, null, callback);
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // A MIME type that can't be guessed from the name falls back to application/octet-stream.
        String head = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n";
        ByteArrayOutputStream body = new ByteArrayOutputStream();

        try (InputStream in = new FileInputStream(file)) {
            body.write(head.getBytes("UTF-8"));
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so read failures are wrapped in it and
            // reach the callback as a Volley error.
            throw new AuthFailureError("Could not read " + file, e);
        }

        return body.toByteArray();
    }
}

package app.api;

import java.io.File;

/**
 * The file travels with the request. Form params are always null here.
 */
public class FileRequest extends ApiRequest {

    public final File file;

    public FileRequest(int method, String url, File file, ApiCallback callback) {
        super(method, url, null, callback);
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}

package app.ui;

import app.client.ClientConfig;

import app.upload.UploadManager;

/**
 * Client configuration that also holds an UploadManager, with a getter and a setter for it.
 */
public interface UploaderHolder extends ClientConfig {

    UploadManager getUploader();

    void setUploader(UploadManager uploader);
}

package com.jalsalix.oneplussdk.user;

/**
 * A profile image stored on the server, as the upload and crop requests return it.
 */
public class Image {

    private final String fileName;
    private final int width;
    private final int height;

    public Image(String fileName, int width, int height) {
        this.fileName = fileName;
        this.width = width;
        this.height = height;
    }

    public String getFileName() {
        return fileName;
    }
}

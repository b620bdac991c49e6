package app.common;

/**
 * Holds one file for upload: its name, raw bytes and MIME type. The empty constructor leaves all
 * three null.
 */
public class FileUpload {

    public byte[] data;
    public String name, mimeType;

    public FileUpload() { }

    public FileUpload(String name, byte[] data, String mimeType) {
        this.name = name;
        this.data = data;
        this.mimeType = mimeType;
    }
}

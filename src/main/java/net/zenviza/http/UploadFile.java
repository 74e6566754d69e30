/*
 * Pairs a multipart field name with the file whose bytes HttpUploader streams under that name.
 */
package net.zenviza.http;

import java.io.File;

public class UploadFile {
    private String name;
    private File file;

    public UploadFile(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }


    public File getFile() {
        return file;
    }


}

/*
 * Collects what HttpUploader.post sends: an ordered list of form fields, a list of files whose
 * presence switches the upload to multipart, and a map sent as request headers.
 */
package net.zenviza.http;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    /**
     * Insertion order is the order in which parts are written; duplicate names are kept.
     */
    private final List<FormField> formFields = new ArrayList();
    private final List<UploadFile> files = new ArrayList(0);
    private final Map<String, String> params = new HashMap();

    public Map<String, String> getParams() {
        return this.params;
    }

    public boolean isParamsEmpty() {
        return this.params.isEmpty();
    }

    public void addField(String name, String value) {
        this.formFields.add(new FormField(name, value));
    }

    /**
     * A null value is stored as null, which post sends as an empty string; any other value is
     * stored as its toString.
     */
    public void addObjectField(String name, Object value) {
        String stringValue = null;
        if (value != null) {
            stringValue = value.toString();
        }

        this.formFields.add(new FormField(name, stringValue));
    }

    public void addFile(String name, File file) {
        this.files.add(new UploadFile(name, file));
    }

    public List<UploadFile> getFiles() {
        return this.files;
    }

    public List<FormField> getFormFields() {
        return this.formFields;
    }

    public boolean isFilesEmpty() {
        return this.files.isEmpty();
    }
}

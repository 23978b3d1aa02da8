/*
 * Builds a POST from form parameters plus any files added with addFile; the file list decides in
 * OtherRequest whether the body is url-encoded or multipart.
 */
package com.valtetro.ydservice.okhttp.builder;

import com.valtetro.ydservice.okhttp.request.OtherRequest;
import com.valtetro.ydservice.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** POST: the parameters as a form, or with files as a multipart form. */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> implements HasParamsable {
    /**
     * Never cleared, so files pile up across addFile calls; left empty, it makes OtherRequest send
     * a url-encoded form.
     */
    private final List<FileInput> files = new ArrayList<>();

    @Override
    public RequestCall build() {
        // Body and content are null here, so the params always end up as form fields, inside the
        // multipart body when at least one file was added.
        return new OtherRequest(null, null, "POST", url, tag, params, headers, id, files).build();
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    @Override
    public PostFormBuilder params(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    @Override
    public PostFormBuilder addParams(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    public static class FileInput {
        public String key;
        public String filename;
        public File file;

        /**
         * name becomes the part's field name; filename is sent as the part's file name and also
         * picks its content type in OtherRequest.
         */
        public FileInput(String name, String filename, File file) {
            this.key = name;
            this.filename = filename;
            this.file = file;
        }
    }
}

// Stand-in for Android's internal com.android.internal.http.multipart.FilePart (not served): one file
// field of a multipart/form-data body, with only the members ImageUploadHelper uses.
package com.android.internal.http.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FilePart {
    private final String name;
    private final File file;

    public FilePart(String name, File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        this.name = name;
        this.file = file;
    }

    byte[] header(String boundary) {
        // Unlike the commons-httpclient FilePart, whose Content-Type line adds ";
        // charset=ISO-8859-1" by default, this header sends no charset.
        String header = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "Content-Transfer-Encoding: binary\r\n\r\n";
        return header.getBytes(StandardCharsets.UTF_8);
    }

    long length(String boundary) {
        return header(boundary).length + file.length() + 2;
    }

    void writeTo(OutputStream out, String boundary) throws IOException {
        out.write(header(boundary));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }
}

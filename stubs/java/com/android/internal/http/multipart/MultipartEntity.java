// Stand-in for Android's internal com.android.internal.http.multipart.MultipartEntity (not served): a
// multipart/form-data request body over Apache HttpCore's AbstractHttpEntity, built from file parts.
package com.android.internal.http.multipart;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MultipartEntity extends AbstractHttpEntity {
    private final FilePart[] parts;
    private final String boundary;

    public MultipartEntity(FilePart[] parts) {
        this.parts = parts;
        // The boundary is a 32-character hex UUID without dashes; commons-httpclient instead draws
        // 30 to 40 random characters.
        this.boundary = UUID.randomUUID().toString().replace("-", "");
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    private byte[] closing() {
        return ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        long length = closing().length;
        for (FilePart part : parts) {
            length += part.length(boundary);
        }
        return length;
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (FilePart part : parts) {
            part.writeTo(out, boundary);
        }
        out.write(closing());
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}

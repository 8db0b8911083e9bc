// Small working replacement of afinal's AjaxParams: the text fields and files of a multipart POST.
package net.tsz.afinal.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    private final Map<String, String> strings = new LinkedHashMap<>();
    private final Map<String, InputStream> files = new LinkedHashMap<>();
    private final Map<String, String> fileNames = new LinkedHashMap<>();

    /**
     * Null keys and values are stored here, unlike afinal's AjaxParams, which skips a put whose
     * key or value is null.
     */
    public void put(String key, String value) {
        strings.put(key, value);
    }

    public void put(String key, InputStream stream, String fileName) {
        files.put(key, stream);
        fileNames.put(key, fileName);
    }

    public void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (Map.Entry<String, String> e : strings.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, InputStream> e : files.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + fileNames.get(e.getKey())
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            byte[] buf = new byte[8192];
            int n;
            while ((n = e.getValue().read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}

/*
 * Sends one HTTP POST and returns an UploadResponse holding its status, plus the body when the
 * status is 200. post copies the RequestParams map into request headers. It then writes
 * URL-encoded name=value pairs when no files were added, or else a chunked multipart/form-data
 * body with a part per form field followed by a part per file streamed from disk. The static
 * timeouts are read on each call. Every exception is printed and swallowed, so a null result means
 * the request failed before a status was read.
 */
package net.zenviza.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.UUID;

import net.zenviza.util.FileUtils;
import net.zenviza.util.UploadTracker;

public class HttpUploader {
    /**
     * Milliseconds, shared by all instances and applied to each new connection.
     */
    public static int readTimeout = 6000;
    public static int connectTimeout = 10000;

    public HttpUploader() {
    }

    public UploadResponse post(String urlString, RequestParams params, String chartset) throws SocketTimeoutException, IOException {
        HttpURLConnection conn = null;
        UploadResponse responce = null;
        if (params == null) {
            params = new RequestParams();
        }

        try {
            conn = this.openConnection(urlString);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charsert", chartset);
            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(connectTimeout);
            conn.setDoOutput(true);
            OutputStream out;
            Iterator iterator;
            Entry entry;


            if (params != null && !params.isParamsEmpty()) {

                iterator = params.getParams().entrySet().iterator();

                while (iterator.hasNext()) {
                    entry = (Entry) iterator.next();
                    // Map entries become request headers, not body fields.
                    conn.addRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }
            }

            // Without files, values are URL-encoded and names are written as given: fields a="x y"
            // and b=null give a=x+y&b=.
            if (params.isFilesEmpty()) {
                out = conn.getOutputStream();

                StringBuffer fielddata = new StringBuffer();
                iterator = params.getFormFields().iterator();

                while (iterator.hasNext()) {
                    FormField field = (FormField) iterator.next();
                    String value = field.getValue() == null ? "" : URLEncoder.encode(field.getValue(), chartset);
                    fielddata.append(field.getName()).append("=").append(value).append("&");
                }

                if (fielddata.length() > 0) {
                    // Drops the trailing &; with no fields the body stays empty.
                    fielddata.deleteCharAt(fielddata.length() - 1);
                }

                out.write(fielddata.toString().getBytes());
                out.flush();
            } else {
                // A random UUID as boundary is unlikely to occur in any field value or file
                // content.
                String BOUNDARY = UUID.randomUUID().toString();
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                conn.setRequestProperty("Cache-Control", "no-cache");
                // Must be set before getOutputStream; chunking lets files stream without knowing
                // the total length up front.
                conn.setChunkedStreamingMode(10240);
                out = conn.getOutputStream();
                StringBuilder formData = new StringBuilder();
                Iterator fieldIterator = params.getFormFields().iterator();

                // 表单字段
                while (fieldIterator.hasNext()) {
                    FormField field = (FormField) fieldIterator.next();
                    // Cleared per field so each write sends only that field's part.
                    formData.delete(0, formData.length());
                    String value = field.getValue() == null ? "" : field.getValue();
                    formData.append("--" + BOUNDARY + "\r\n");
                    formData.append("Content-Disposition: form-data; name=\"" + field.getName() + "\"");
                    formData.append("\r\n");
                    formData.append("Content-Type: text/plain; charset=" + chartset);
                    formData.append("\r\n");
                    formData.append("\r\n");
                    formData.append(value);
                    formData.append("\r\n");
                    // Field parts are written in chartset, as their Content-Type says.
                    out.write(formData.toString().getBytes(chartset));
                }

                // writeBytes keeps only the low byte of each char, so it carries the ASCII
                // framing, while the disposition line holding the file name is encoded in
                // chartset.
                DataOutputStream dataos = new DataOutputStream(out);
                byte[] b = new byte[8192];
                iterator = params.getFiles().iterator();
                //文件
                while (iterator.hasNext()) {
                    UploadFile uploadfile = (UploadFile) iterator.next();
                    String field = uploadfile.getName();
                    File input = uploadfile.getFile();
                    FileInputStream fileInput = new FileInputStream(input);
                    dataos.writeBytes("--" + BOUNDARY + "\r\n");
                    dataos.write(("Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + input.getName() + "\"").getBytes(chartset));
                    dataos.writeBytes("\r\n");
                    String suffix = FileUtils.getFileExtension(input.getName());
                    // Records each uploaded file's extension with the shared UploadTracker.
                    UploadTracker.getInstance().track(suffix);
                    dataos.writeBytes("Content-Type: " + getMimeType(input));
                    dataos.writeBytes("\r\n");
                    dataos.writeBytes("\r\n");
                    int count = 0;

                    while ((count = fileInput.read(b)) != -1) {
                        dataos.write(b, 0, count);
                    }
                    dataos.writeBytes("\r\n");
                    dataos.flush();
                    fileInput.close();
                }

                // The boundary followed by -- ends the multipart body; closing the wrapper also
                // closes the underlying stream.
                dataos.writeBytes("--" + BOUNDARY + "--");
                dataos.writeBytes("\r\n");
                dataos.flush();
                dataos.close();
            }


            out.close();
            // Reading the status completes the request; statuses other than 200 give a response
            // with no body.
            int statusCode = conn.getResponseCode();
            responce = new UploadResponse();
            /**
             * 设置响应status
             */
            responce.setStatusCode(statusCode);

            /**
             * 设置响应body,下载数据
             */
            if (statusCode == 200) {
                responce.setBody(readBytes(conn.getInputStream()));
            }
        } catch (Exception exception) {
            // responce stays null when the failure came before the status was read, and keeps its
            // status without a body if reading the body failed.
            exception.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

        }

        return responce;
    }

    private HttpURLConnection openConnection(String strUrl) throws Exception {
        URL url = new URL(strUrl);
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Copies the stream 1024 bytes at a time until end of stream and closes it; an empty stream
     * gives an empty array.
     */
    private static byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }

        is.close();
        byte[] bs = os.toByteArray();
        os.close();
        return bs;
    }

    private static String getMimeType(File uploadfile) {
        String filename = uploadfile.getName().toLowerCase();
        // Only the lower-cased name's ending counts: photo.PNG gives image/png, a.gif gives
        // image/gif, and any other name, such as notes.txt, gives image/jpg.
        return filename.endsWith("png") ? "image/png" : (filename.endsWith("gif") ? "image/gif" : "image/jpg");
    }
}

/*
 * Holds one HTTP/1.1 response and writes it in a single call. send encodes the body first, so
 * Content-Length is a byte count. It then writes the status line, Content-Type, Content-Length,
 * the added headers in order and a blank line, and flushes after the body.
 */
package com.alvilin.plugincenter.carousel.proxy;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * One HTTP response: status line, MIME type, extra headers and a text body.
 */
public class Response {

    private String mStatus;

    private String mMimeType;

    private String mBody;

    /**
     * Stored already joined as "name: value" lines and written in the order they were added.
     */
    private ArrayList<String> mHeaders = new ArrayList<String>();

    /**
     * status is the code and reason, e.g. "200 OK".
     */
    public Response(String status, String mimeType, String body) {
        mStatus = status;
        mMimeType = mimeType;
        mBody = body;
    }

    public void addHeader(String name, String value) {
        mHeaders.add(name + ": " + value);
    }

    public void send(OutputStream out) throws IOException {
        // Length is taken from the UTF-8 bytes, not characters; e.g. "é" counts as 2.
        byte[] body = mBody.getBytes("UTF-8");
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(mStatus).append("\r\n");
        sb.append("Content-Type: ").append(mMimeType).append("\r\n");
        sb.append("Content-Length: ").append(body.length).append("\r\n");
        for (String header : mHeaders) {
            sb.append(header).append("\r\n");
        }
        // The empty line ends the header block, so the body follows right after it.
        sb.append("\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }
}

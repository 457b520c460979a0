// Stand-in for the outside library's RequestCovert, which can't be had here: a request body as text.
package com.xlhd.network.request;

import java.io.IOException;

import okhttp3.RequestBody;
import okio.Buffer;

public class RequestCovert {

    // The body's text, "" for a request with no body (a GET).
    public static String bodyToString(RequestBody body) throws IOException {
        if (body == null) {
            return "";
        }
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }
}

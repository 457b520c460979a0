/*
 * OkHttp interceptor that passes each request on unchanged and returns the chain's response. Only
 * when BaseCommonUtil.isDev is set does it log the method, the URL taken from response.request(),
 * the request body and the full response text.
 */
package com.fendedex.library;

import com.xlhd.basecommon.utils.BaseCommonUtil;
import com.xlhd.basecommon.utils.CommonLog;
import com.xlhd.network.request.RequestCovert;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSource;

public class LogInterceptor implements Interceptor {

    public static final String TAG = "LogInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Logging errors are caught here so the response is still returned.
        try {
            if (BaseCommonUtil.isDev) {
                String url = response.request().url().toString();
                String method = request.method();
                String requestBody = RequestCovert.bodyToString(request.body());
                CommonLog.e(TAG, "网络请求:\nmethod:" + method + "\nurl:" + url + "\nrequestBody:" + "\n" + requestBody);
                printResponseString(0, url, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * 打印请求参数
     */
    private void printRequestString(int type, Request request, String url) {
    }

    /**
     * 打印返回数据
     */
    private void printResponseString(int type, String url, Response response) throws Exception {
        // Reads a clone of the buffered body, so the original bytes stay unread and the caller can
        // still consume the response.
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        // Loads the whole body into the source's buffer before it is read.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();
        MediaType contentType = responseBody.contentType();
        // The charset comes from Content-Type, defaulting to UTF-8, and a byte-order mark at the
        // start of the body overrides it.
        Charset charset = Util.bomAwareCharset(source, contentType != null ? contentType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8);
        String raw = buffer.clone().readString(charset);
        if (type == 1) {
            CommonLog.e(TAG, "网络响应:" + raw);
        } else {
            CommonLog.e(TAG, "网络响应:" + raw);
        }
    }


}

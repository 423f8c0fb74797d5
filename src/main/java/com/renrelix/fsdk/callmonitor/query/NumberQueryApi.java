/*
 * Builds GET URLs for the number-lookup server and sends them, either to look up a number or to
 * log feedback and reports. Each public method supplies a RequestBuilder. buildUrl wraps its path
 * and query with the server base, a language parameter and environment parameters, and httpGet
 * fetches the result. querySingleNumber and the two feedback methods make the request on the
 * calling thread and block on network I/O, while reportNumber hands its request to a new
 * single-thread executor and returns at once. Only querySingleNumber reads the reply body, which
 * it hands to PhoneNumberParser.
 */
package com.renrelix.fsdk.callmonitor.query;

import android.text.TextUtils;

import com.renrelix.fsdk.adcache.AdConfig;
import com.renrelix.fsdk.adcache.SdkDeviceTag;
import com.renrelix.fsdk.callmonitor.helper.DeviceInfo;
import com.renrelix.fsdk.callmonitor.helper.Logger;
import com.renrelix.fsdk.callmonitor.helper.StatsReporter;
import com.renrelix.fsdk.callmonitor.helper.TelephonyUtils;
import com.renrelix.fsdk.callmonitor.model.PhoneNumberInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberQueryApi {
    /**
     * Logs a feedback-card action without a value parameter, because the flag -1 fails the flag >=
     * 0 test in the query. An IOException is printed and swallowed, so callers never see it.
     */
    public static void sendFeedback(String e164) {
        try {
            sendFeedbackRequest(e164, -1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by sendFeedback and sendFeedbackFlag. It runs on the caller's thread, sends the
     * /lookup/log URL and discards whatever body httpGet returns.
     */
    private static void sendFeedbackRequest(final String e164, final int flag) throws IOException {
        String url = buildUrl(new RequestBuilder() {
            @Override
            public String getPath() {
                return "/lookup/log";
            }

            @Override
            public String getQuery() {
                StringBuilder query = new StringBuilder();
                // An encoding failure stops appending at the failing field, so a shortened query
                // is still returned rather than an exception.
                try {
                    query.append("action=feedbackcard"); // 用户操作类型，这里是反馈名片作为action
                    query.append("&type=").append(URLEncoder.encode(android.R.attr.type+"", "utf-8"));
                    query.append("&e164=").append(URLEncoder.encode(e164,"utf-8"));
                    query.append("&cc=").append(URLEncoder.encode(TelephonyUtils.getCountryIso(), "utf-8"));
                    query.append("&from=").append(URLEncoder.encode(AdConfig.appContext.getPackageName(), "utf-8"));
                    // For example, sendFeedbackFlag(e164, true) passes 1 and adds &value=1, while
                    // sendFeedback passes -1 and adds no value parameter.
                    if (flag >= 0) {
                        query.append("&value=").append(flag);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return query.toString();
            }
        });
        httpGet(url);
    }

    /**
     * Sends the user's spam verdict as value=1 for spam and 0 otherwise, through the same
     * /lookup/log request as sendFeedback.
     */
    public static void sendFeedbackFlag(String e164, boolean isSpam) {
        try {
            if (isSpam) {
                sendFeedbackRequest(e164, 1);
            } else {
                sendFeedbackRequest(e164, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The single-thread executor runs the request in the background, so this returns before the
     * request finishes and any IOException is only printed.
     */
    public static void reportNumber(
            final String number, final String e164, final String tag, final int type) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = buildUrl(new RequestBuilder() {
                        @Override
                        public String getPath() {
                            return "/lookup/report";
                        }

                        @Override
                        public String getQuery() {
                            StringBuilder query = new StringBuilder();
                            // Any exception while encoding, including the NullPointerException
                            // URLEncoder.encode throws for a null argument, ends the query at that
                            // field and is printed rather than thrown.
                            try {
                                query.append("&number=").append(URLEncoder.encode(number, "utf-8"));
                                query.append("&e164=").append(URLEncoder.encode(e164, "utf-8"));
                                query.append("&tag=").append(URLEncoder.encode(tag, "utf-8"));
                                query.append("&type=").append(URLEncoder.encode(String.valueOf(type), "utf-8"));
                                query.append("&ts=").append(URLEncoder.encode(String.valueOf(System.currentTimeMillis()), "utf-8"));
                                // tn carries the host package name with an adsdk_ prefix, whereas
                                // the feedback request's from carries the bare package name.
                                query.append("&tn=").append(URLEncoder.encode("adsdk_" + AdConfig.appContext.getPackageName(), "UTF-8"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return query.toString();
                        }
                    });
                    httpGet(url);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the parsed lookup result. The result is null for a non-200 reply, an empty body, or
     * a reply the parser rejects. A malformed body raises JSONException and network failures raise
     * IOException.
     */
    public static PhoneNumberInfo querySingleNumber(final String number)
            throws IOException, JSONException {
        String url = buildUrl(new RequestBuilder() {
            @Override
            public String getPath() {
                return "/lookup/searchsdk";
            }

            // Unlike the other builders, this one lets encoding errors propagate;
            // UnsupportedEncodingException is an IOException, so it leaves querySingleNumber
            // through its throws clause.
            @Override
            public String getQuery() throws UnsupportedEncodingException {
                StringBuilder query = new StringBuilder();
                query.append("number=").append(URLEncoder.encode(number, "utf-8"));
                query.append("&country=").append(URLEncoder.encode(TelephonyUtils.getCountryIso(), "utf-8"));
                query.append("&ts=").append(URLEncoder.encode(String.valueOf(System.currentTimeMillis()), "utf-8"));
                return query.toString();
            }
        });

        String bodyStr = httpGet(url);
        Logger.verbose("NumberQueryApi"," doQuerySingleNumber bodyStr > " + bodyStr);
        // The sent statistic is counted after any request that did not throw, including a non-200
        // reply that gives a null body.
        StatsReporter.getInstance().report("sent", "sent_y");
        return !TextUtils.isEmpty(bodyStr) ?
                new PhoneNumberParser().parseResponse(new JSONObject(bodyStr)) : null;
    }

    /**
     * Returns the reply body for HTTP 200 and null for any other status, with 10-second connect
     * and read timeouts. Connection and read failures propagate as IOException, and the finally
     * block disconnects in every case, including after the return inside try.
     */
    private static String httpGet(String urlStr) throws IOException {
        Logger.verbose("NumberQueryApi"," doQuerySingleNumber urlStr > " + urlStr);
        URL url = new URL(urlStr);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        InputStream in = null;
        try {
        //设置超时间为10秒
        conn.setReadTimeout(10 * 1000);
        // 设置连接主机超时时间
        conn.setConnectTimeout(10 * 1000);

        //设置请求方式
        conn.setRequestMethod("GET");

        //获取服务器返回的数据
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            //获取返回输入流
            in = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies the stream in chunks of up to 1024 bytes until read returns -1; a 2500-byte
            // body, for example, takes at least three reads joined in baos.
            while ((len = in.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            in.close();
            baos.close();
            byte[] result = baos.toByteArray();
            // The bytes are decoded with the platform default charset, which on Android is UTF-8.
            return new String(result);
        } else {
            return null;
        }
        } finally {
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
    }

    /**
     * The order of appends matters. la is the first parameter and takes the ?, while the builder's
     * query and the trailing form and env parameters are joined with &. A lookup of 123 gives, for
     * example, base/lookup/searchsdk?la=en&number=123&country=..&ts=..&form=..&env=...
     */
    private static String buildUrl(RequestBuilder requestBuilder) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder();
        // The "caller.api" setting (scheme, host and port) takes the place of the environment's
        // server.
        if (!TextUtils.isEmpty(System.getProperty("caller.api"))) {
            url.append(System.getProperty("caller.api"));
        } else if ("test".equals(AdConfig.environment)){
            url.append("http://test-api.example:8098");
        }else{
            url.append("https://api.example");
        }
        url.append(requestBuilder.getPath());

        // add language param
        try {
            // If encoding fails, the raw language is appended so the la parameter is still
            // present.
            url.append("?la=").append(URLEncoder.encode(DeviceInfo.getInstance().getLanguage(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url.append("?la=").append(DeviceInfo.getInstance().getLanguage());
        }

        // add query params
        url.append("&").append(requestBuilder.getQuery());

        // In the test environment qa_test is added and form is a fixed package name. Otherwise
        // form carries the host app's package name from DeviceInfo.
        if ("test".equals(AdConfig.environment)){
            url.append("&qa_test=").append(AdConfig.environment);
            url.append("&form=").append("com.example.app");
        }else{
            url.append("&form=").append(DeviceInfo.getPackageName());
        }
        url.append("&env=").append(SdkDeviceTag.deviceTag);

        Logger.verbose("adsdk","getURL:"+url.toString());
        return url.toString();
    }

    /**
     * Supplies a request's path, which starts with /, and its query, which buildUrl appends after
     * its own la parameter and an &.
     */
    public interface RequestBuilder {
        String getPath();

        String getQuery() throws UnsupportedEncodingException;
    }
}

package com.nordetix.moreapp.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import livewp.server.ServerSetting;

/**
 * Stand-in for the maker's com.nordetix.moreapp.util.DoPost: a JSON POST with
 * java.net.HttpURLConnection, sent where the livewp.server setting points (ServerSetting.url).
 */
public class DoPost {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /** POSTs the JSON text; returns the response body, or null when the request fails. */
    public static String doPost(String url, String json) {
        HttpURLConnection connection = null;
        try {
            connection = ServerSetting.open(url, CONNECT_TIMEOUT, READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] body = (json == null ? "" : json).getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            if (connection.getResponseCode() >= 300) {
                return null;
            }
            return ServerSetting.readAll(connection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Runs one HTTP exchange on an AsyncTask background thread and hands the reply text to the main
 * thread. doInBackground records the status code in a field that subclasses can read after the
 * task. A non-200 reply gives an empty string, and an IOException gives whatever was read before
 * it.
 */
package com.dev.ipmat.Network;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sends one request to the API server. params, when there are any, go as the form body. The body
 * of a 200 reply is returned, and onPostExecute parses it into responseJSONArray; subclasses that
 * expect a JSON object override onPostExecute.
 */
public class MyNetworkRequest extends AsyncTask<Void, Void, String> {
    protected String url;
    protected String method;
    protected String params;
    /**
     * Stays 0 if an exception is thrown before the response code is read.
     */
    protected int status;
    protected JSONArray responseJSONArray;

    public MyNetworkRequest(String url, String method, String params) {
        this.url = url;
        this.method = method;
        this.params = params;
    }

    @Override
    protected String doInBackground(Void... voids) {
        StringBuilder result = new StringBuilder();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            // Null and "" both mean no body, so no output stream is opened.
            if (params != null && !params.equals("")) {
                conn.setDoOutput(true);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                writer.write(params);
                writer.close();
            }
            status = conn.getResponseCode();
            if (status == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    // readLine drops line breaks, so a '\n' is added after each line to rebuild a
                    // multi-line body.
                    result.append(line).append('\n');
                }
                in.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    @Override
    protected void onPostExecute(String s) {
        try {
            // Runs on the main thread. An empty reply makes JSONArray throw, so responseJSONArray
            // stays null.
            responseJSONArray = new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

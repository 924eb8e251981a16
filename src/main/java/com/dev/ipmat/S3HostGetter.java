/*
 * Requests the upload host from the server's preference endpoint with a GET. If the reply is a
 * JSON object with an s3Host string, it stores that value in MainActivity.S3Host; if parsing
 * fails, the previous value stays.
 */
package com.dev.ipmat;

import com.dev.ipmat.Network.MyNetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

class S3HostGetter extends MyNetworkRequest {
    public S3HostGetter() {
        super(MainActivity.apiHost + "preference?type=s3Host", "GET",null);
    }

    @Override
    protected void onPostExecute(String s) {
        try {
            String s3Host = new JSONObject(s).getString("s3Host");
            System.out.print(s3Host);
            MainActivity.S3Host=s3Host;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Sends a device token to the app server on a background thread. The constructor fixes the target
 * as AppConfig.serverUrl plus "sample_app". doInBackground posts app_id and the token as form
 * fields, records the HTTP status and parses the reply body into responseJson. Results are kept in
 * the task's fields rather than returned, and onPostExecute forwards to handleResult, which a
 * subclass can override to use them.
 */
package com.braleza.photocollagevideomaker.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.braleza.photocollagevideomaker.config.AppConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TokenRegistrationTask extends AsyncTask<String, Integer, Void> {

    Context context;
    JSONObject responseJson;
    int statusCode ;
    InputStream responseStream;
    private String serverUrl ;

    public TokenRegistrationTask(Context context) {
        this.serverUrl = AppConfig.serverUrl + "sample_app";
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        // The token is the first argument to execute, and calling execute without one throws
        // ArrayIndexOutOfBoundsException.
        String registrationToken = params[0];
        Log.i("Token", registrationToken);
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(serverUrl);
        HttpResponse response;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + AppConfig.appId));
            nameValuePairs.add(new BasicNameValuePair("device_token", registrationToken));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = httpclient.execute(httpPost);
            statusCode = response.getStatusLine().getStatusCode();

        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
            // A failed request ends the task here, leaving statusCode and responseJson as they
            // were.
            return null;
        }

        try {
            responseStream = response.getEntity().getContent();
            // The body is decoded as ISO-8859-1 with an 8-character buffer; readLine drops line
            // breaks, so a multi-line reply is joined into one string before parsing.
            BufferedReader bReader = new BufferedReader(new InputStreamReader(
                    responseStream, "iso-8859-1"), 8);
            StringBuilder sBuilder = new StringBuilder();

            String line = null;
            while ((line = bReader.readLine()) != null) {
                sBuilder.append(line);
                System.out.println(sBuilder);
            }
            responseStream.close();
            // If reading or parsing fails, responseJson stays null while statusCode is already
            // set; the failure is logged.
            responseJson = new JSONObject(sBuilder.toString());
        } catch (Exception e) {
            Log.e("Fail 2", e.toString());
        } finally {
            // Shutting the client down also closes a response stream left open by a failed read.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void s) {
        handleResult(s);
    }

    /**
     * By default this only calls AsyncTask's onPostExecute, and its argument is always null.
     */
    protected void handleResult(Void result) {
        super.onPostExecute(result);
    }
}

/*
 * Fetches a URL as text off the UI thread. A caller builds HttpAsyncTask with a listener and calls
 * execute with the URL. doInBackground reads the whole response body, and onPostExecute passes it
 * to the listener on the main thread, or passes null after any exception.
 */
package com.belnovo.wait.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestTask {

    /**
     * Receives the response body, or null when the request failed.
     */
    public interface HttpResponseListener {
        void onResponse(String response);
    }

    /**
     * GETs params[0] in the background and hands the body to the listener on the UI thread.
     */
    public static class HttpAsyncTask extends AsyncTask<String, Void, String> {
        private Context mContext;
        private HttpResponseListener mListener;

        public HttpAsyncTask(Context context, HttpResponseListener listener) {
            mContext = context;
            mListener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
                connection.setRequestMethod("GET");
                // Decodes as UTF-8 whatever charset the response declares. getInputStream throws
                // for HTTP error statuses, which lands in the catch and gives null.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder body = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    body.append(line).append('\n');
                reader.close();
                connection.disconnect();
                return body.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            if (mListener != null)
                mListener.onResponse(response);
        }
    }
}

/*
 * Sends every request as an HTTP POST through the instance's own AsyncHttpClient, to a base URL
 * (replaceable by the ostadyar.api.url system property) plus an endpoint slug. getData posts form
 * parameters, and postArrayData posts a UTF-8 string as an application/json body tied to a
 * Context.
 */
package ir.mivinor.ostadyar.data;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.ByteArrayEntity;

class WebClient {

    private static final String API_BASE_URL = "https://api-server.example/api/";

    private AsyncHttpClient client;

    WebClient() {
        this.client = new AsyncHttpClient();
    }

    void getData(String slug, RequestParams params, JsonHttpResponseHandler responseHandler) {
        this.client.post(System.getProperty("ostadyar.api.url", API_BASE_URL) + slug, params, responseHandler);
    }

    void postArrayData(Context context, String slug, String data, JsonHttpResponseHandler responseHandler) throws Exception {
        ByteArrayEntity entity = new ByteArrayEntity(data.getBytes("UTF8"));
        this.client.post(context, System.getProperty("ostadyar.api.url", API_BASE_URL) + slug, entity, "application/json", responseHandler);
    }
}

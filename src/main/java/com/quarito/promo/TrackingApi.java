/*
 * Sends click and impression tracking events as form-encoded POST requests through one shared
 * OkHttpClient. Each call returns a deferred observable, so the request is built and sent only on
 * subscription, on the io scheduler, and the result arrives on the main thread. The result is true
 * only for a successful HTTP status; network errors and other exceptions are logged and give false
 * instead of an error event.
 */
package com.quarito.promo;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

class TrackingApi {

    private static final String TAG = TrackingApi.class.getSimpleName();

    interface PostBody {
        String toRequest();
    }

    private static class TrackingRequest {

        private final String url;
        private final OkHttpClient client;
        private final PostBody body;

        private TrackingRequest(String url, PostBody body, OkHttpClient client) {
            this.url = url;
            this.body = body;
            this.client = client;
        }

        public Boolean execute() {
            // The body is the string the PostBody returns, sent as it is under the form content
            // type; no encoding is applied here.
            Request request = new Request.Builder().url(url).post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body.toRequest())).build();
            boolean isSuccess = false;

            try {
                Response response = client.newCall(request).execute();

                if(response.isSuccessful()) {
                    isSuccess = true;
                }
                // Closing the body frees the connection so the shared client can reuse it.
                response.body().close();

            } catch (Exception e) {
                L.e(TAG, "Exception arised", e);
            }

            return isSuccess;
        }
    }

    private final OkHttpClient client;
    private final String clickUrl;
    private final String impressionUrl;

    public TrackingApi(String host, String version) {
        client = new OkHttpClient();
        // The URL is host, "/api/", version, then the path; e.g. host "H" and version "2" give
        // "H/api/2/tracking/click", so a host ending in a slash gives a double slash.
        clickUrl = String.format("%s/api/%s/tracking/click", host, version);
        impressionUrl = String.format("%s/api/%s/tracking/impression", host, version);
    }

    Observable<Boolean> click(final ClickPostBody clickArgs) {
        // defer sends a new request for every subscription, so subscribing again repeats the
        // request instead of replaying the first result.
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return Observable.just(new TrackingRequest(clickUrl, clickArgs, client).execute());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    Observable<Boolean> impression(final ImpressionPostBody impressionArgs) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return Observable.just(new TrackingRequest(impressionUrl, impressionArgs, client).execute());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}

/*
 * Wraps a Retrofit client for the backend whose base address is the api_base_url string resource.
 * Each public method builds one GET request from the Api interface and subscribes the caller's
 * Subscriber to it. The request runs on the io scheduler, and results arrive on the Android main
 * thread. The scalars converter hands back the body as a plain String, and callers parse the JSON
 * themselves, as afterInitDo does with Gson. Some methods return the Subscription so the caller
 * can unsubscribe, and the rest drop it.
 */
package com.calrito.app.utils;

import com.calrito.app.R;
import com.calrito.app.base.BaseApplication;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's calls to its backend, at the address of the api_base_url setting. Each answer is the
 * raw JSON text, handed to the subscriber on the main thread.
 */
public class HttpMethods {

    /**
     * Created on the first getInstance call and shared after that.
     */
    private static HttpMethods instance;
    private final Api api;

    interface Api {
        @GET("initDatas")
        Observable<String> initDatas();

        @GET("high")
        Observable<String> high(@Query("tid") String tid, @Query("activity") String activity);

        @GET("dajiaSou")
        Observable<String> dajiaSou();

        @GET("suggestion")
        Observable<String> suggestion(@Query("word") String word);

        @GET("ajaxSouContent")
        Observable<String> ajaxSouContent(@Query("page") int page, @Query("sort") String sort,
                                          @Query("keywords") String keywords, @Query("cate") String cate);

        @GET("ajaxAliSo")
        Observable<String> ajaxAliSo(@Query("page") int page, @Query("keywords") String keywords, @Query("who") String who);

        @GET("ajaxHaoQuan")
        Observable<String> ajaxHaoQuan(@Query("page") int page, @Query("keywords") String keywords, @Query("who") String who);

        @GET("getCate")
        Observable<String> getCate(@Query("page") int page, @Query("cate") String cate, @Query("sort") String sort);

        @GET("section")
        Observable<String> section(@Query("page") int page, @Query("section") String section, @Query("sort") String sort);

        @GET("user")
        Observable<String> user();
    }

    private HttpMethods() {
        // Reads BaseApplication.applic, so the application object must be set before the first
        // getInstance call.
        api = new Retrofit.Builder()
                .baseUrl(BaseApplication.applic.getString(R.string.api_base_url))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    /**
     * synchronized so that two threads calling first at the same moment don't build two clients.
     */
    public static synchronized HttpMethods getInstance() {
        if (instance == null) {
            instance = new HttpMethods();
        }
        return instance;
    }

    /**
     * Nothing runs until subscribe. The network call starts here, off the main thread, and onNext,
     * onError and onCompleted are delivered on the main thread, where views can be touched.
     */
    private Subscription toSubscribe(Observable<String> observable, Subscriber<String> subscriber) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The Subscription is dropped, so the caller cannot cancel this request.
     */
    public void initDatas(Subscriber<String> subscriber) {
        toSubscribe(api.initDatas(), subscriber);
    }

    public Subscription high(Subscriber<String> subscriber, String tid, String activity) {
        return toSubscribe(api.high(tid, activity), subscriber);
    }

    public void dajiaSou(Subscriber<String> subscriber) {
        toSubscribe(api.dajiaSou(), subscriber);
    }

    public void suggestion(Subscriber<String> subscriber, String word) {
        toSubscribe(api.suggestion(word), subscriber);
    }

    public Subscription ajaxSouContent(Subscriber<String> subscriber, int page, String sort, String keywords, String cate) {
        return toSubscribe(api.ajaxSouContent(page, sort, keywords, cate), subscriber);
    }

    public Subscription ajaxAliSo(Subscriber<String> subscriber, int page, String keywords, String who) {
        return toSubscribe(api.ajaxAliSo(page, keywords, who), subscriber);
    }

    public Subscription ajaxHaoQuan(Subscriber<String> subscriber, int page, String keywords, String who) {
        return toSubscribe(api.ajaxHaoQuan(page, keywords, who), subscriber);
    }

    public void getCate(Subscriber<String> subscriber, int page, String cate, String sort) {
        toSubscribe(api.getCate(page, cate, sort), subscriber);
    }

    public void section(Subscriber<String> subscriber, int page, String section, String sort) {
        toSubscribe(api.section(page, section, sort), subscriber);
    }

    public void user(Subscriber<String> subscriber) {
        toSubscribe(api.user(), subscriber);
    }
}

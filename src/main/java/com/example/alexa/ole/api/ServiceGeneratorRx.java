/*
 * Builds service proxies from the same builder as ServiceGenerator but adds the RxJava 2 call
 * adapter, so interface methods returning Observable can be invoked. Methods returning Call still
 * work.
 */
package com.example.alexa.ole.api;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ServiceGeneratorRx {

    public static <S> S createService(Class<S> serviceClass) {
        return ServiceGenerator.builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(serviceClass);
    }
}

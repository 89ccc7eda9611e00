/*
 * Builds Retrofit service proxies for the backend. builder() sets the base URL, Gson JSON
 * conversion and main-thread callback delivery, and createService() builds from it.
 * ServiceGeneratorRx reuses builder() as well.
 */
package com.example.alexa.ole.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    // Retrofit picks its platform by java.vm.name, so the main-thread delivery is set explicitly.
    static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Posting queues the callback on the main looper, so it runs later even when enqueue
            // was called from the main thread.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    static Retrofit.Builder builder() {
        return new Retrofit.Builder()
                .baseUrl(BackendHelper.baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD);
    }

    /**
     * A fresh Retrofit instance is built on every call, so nothing is cached between services.
     */
    public static <S> S createService(Class<S> serviceClass) {
        return builder().build().create(serviceClass);
    }
}

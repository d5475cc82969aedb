package com.meldarix.wlhy.vhc.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meldarix.wlhy.vhc.common.util.L;

import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a Retrofit call of {@link HttpClient}: subscribes on an IO thread and hands the reply to the
 * callback on the main thread. A failure is logged and ends with onCompleted, without onNext.
 */
public class HttpServices {

    private static final Scheduler MAIN = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    });

    public static <T> void execute(Context context, final CommCallBack<T> callBack, Observable<T> observable) {
        HttpClient.init(context);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.onStart();
        } else {
            MAIN.scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    callBack.onStart();
                }
            });
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(MAIN)
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(T t) {
                        callBack.onNext(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.w("请求失败：" + e);
                        callBack.onCompleted();
                    }

                    @Override
                    public void onComplete() {
                        callBack.onCompleted();
                    }
                });
    }
}

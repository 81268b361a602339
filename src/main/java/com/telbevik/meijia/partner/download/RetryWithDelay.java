package com.telbevik.meijia.partner.download;

import io.reactivex.b.e;
import io.reactivex.c_2;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

// Retries on connection errors and timeouts with a growing delay.
public class RetryWithDelay implements e<c_2<? extends Throwable>, c_2<?>> {

    private int maxRetries = 3;
    private long baseDelayMillis = 3000;
    private long delayIncrementMillis = 3000;

    @Override public c_2<?> apply(c_2<? extends Throwable> flowable) {
        return flowable
                .a(c_2.a(1, maxRetries + 1), new RetryErrorMapper(this))
                .a(retryAttempt -> {
                    if ((retryAttempt.throwable instanceof ConnectException
                            || retryAttempt.throwable instanceof SocketTimeoutException
                            || retryAttempt.throwable instanceof TimeoutException)
                            && retryAttempt.retryCount < maxRetries + 1) {
                        return c_2.a(baseDelayMillis + (retryAttempt.retryCount - 1) * delayIncrementMillis, TimeUnit.MILLISECONDS);
                    }
                    return c_2.b(retryAttempt.throwable);
                });
    }

    // One failed attempt and its number.
    class RetryAttempt {
        private int retryCount;
        private Throwable throwable;

        public RetryAttempt(Throwable throwable, int retryCount) {
            this.retryCount = retryCount;
            this.throwable = throwable;
        }

    }
}

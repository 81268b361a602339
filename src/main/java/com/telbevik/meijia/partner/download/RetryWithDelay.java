/*
 * Decides, for each error from the retried stream, whether to wait and resubscribe or to fail,
 * using the attempt number that RetryErrorMapper pairs with it.
 */
package com.telbevik.meijia.partner.download;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

// Retries on connection errors and timeouts with a growing delay.
public class RetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {

    private int maxRetries = 3;
    private long baseDelayMillis = 3000;
    private long delayIncrementMillis = 3000;

    /**
     * Attempts are numbered 1 to maxRetries+1; a connect or timeout error numbered 1, 2 or 3 waits
     * 3000, 6000 or 9000 ms and then resubscribes, while error 4 or any other error type is passed
     * on and ends the stream.
     */
    @Override public Observable<?> apply(Observable<? extends Throwable> errors) {
        return errors
                .zipWith(Observable.range(1, maxRetries + 1), new RetryErrorMapper(this))
                .flatMap(retryAttempt -> {
                    if ((retryAttempt.throwable instanceof ConnectException
                            || retryAttempt.throwable instanceof SocketTimeoutException
                            || retryAttempt.throwable instanceof TimeoutException)
                            && retryAttempt.retryCount < maxRetries + 1) {
                        return Observable.timer(baseDelayMillis + (retryAttempt.retryCount - 1) * delayIncrementMillis, TimeUnit.MILLISECONDS);
                    }
                    return Observable.error(retryAttempt.throwable);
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

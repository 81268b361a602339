/*
 * Combines each error with its attempt number for the zipWith in RetryWithDelay.
 */
package com.telbevik.meijia.partner.download;

import io.reactivex.functions.BiFunction;

// Pairs each error with its attempt number.
class RetryErrorMapper implements BiFunction<Throwable, Integer, RetryWithDelay.RetryAttempt> {

    final RetryWithDelay owner;

    RetryErrorMapper(RetryWithDelay owner) {
        this.owner = owner;
    }

    @Override
    public RetryWithDelay.RetryAttempt apply(Throwable throwable, Integer retries) {
        // RetryAttempt is an inner class, so it is created through the owning RetryWithDelay
        // instance.
        return owner.new RetryAttempt(throwable, retries);
    }
}

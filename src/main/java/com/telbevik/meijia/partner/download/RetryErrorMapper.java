package com.telbevik.meijia.partner.download;

import io.reactivex.b.b_2;

// Pairs each error with its attempt number.
class RetryErrorMapper implements b_2<Throwable, Integer, RetryWithDelay.RetryAttempt> {

    final RetryWithDelay owner;

    RetryErrorMapper(RetryWithDelay owner) {
        this.owner = owner;
    }

    @Override
    public RetryWithDelay.RetryAttempt apply(Throwable throwable, Integer retries) {
        return owner.new RetryAttempt(throwable, retries);
    }
}

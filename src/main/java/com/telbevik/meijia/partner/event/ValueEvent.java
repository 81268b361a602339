/*
 * Base event holding one value with no setter; the no-argument constructor leaves it null.
 */
package com.telbevik.meijia.partner.event;

public class ValueEvent<T> {

    private T value;

    public ValueEvent() {
    }

    public T getValue() {
        return value;
    }

    public ValueEvent(T t) {
        this.value = t;
    }
}

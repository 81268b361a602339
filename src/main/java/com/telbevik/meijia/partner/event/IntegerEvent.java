/*
 * Value event carrying an Integer, posted through EventBusHelper.postIntegerEvent.
 */
package com.telbevik.meijia.partner.event;

public class IntegerEvent extends ValueEvent<Integer> {

    public IntegerEvent(Integer integer) {
        super(integer);
    }
}

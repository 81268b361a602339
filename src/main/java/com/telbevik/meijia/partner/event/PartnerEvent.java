/*
 * Wraps any object as a value event; EventBusHelper creates it for partner-sourced posts.
 */
package com.telbevik.meijia.partner.event;

public class PartnerEvent extends ValueEvent<Object> {

    public PartnerEvent(Object val) {
        super(val);
    }
}

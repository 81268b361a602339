/*
 * Thin wrapper over the default greenrobot EventBus shared by the whole app. Partner events are
 * wrapped and posted only while the stored source type is partner. Registration is skipped for
 * subscribers already registered, because EventBus rejects a second registration.
 */
package com.telbevik.meijia.partner.event;

import com.telbevik.meijia.partner.bridge.PrefsStore;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {

    public static EventBus eventBus = EventBus.getDefault();

    public static void postIntegerEvent(IntegerEvent event) {
        eventBus.post(event);
    }

    public static void postPartnerEvent(Object event) {
        if ("partner".equals(PrefsStore.getSourceType())) {
            postEvent(new PartnerEvent(event));
        }
    }

    public static void registerSubscriber(Object subscriber) {
        if (!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber);
        }
    }

    public static void unregisterSubscriber(Object subscriber) {
        eventBus.unregister(subscriber);
    }

    public static <T> void postEvent(T event) {
        eventBus.post(event);
    }

}

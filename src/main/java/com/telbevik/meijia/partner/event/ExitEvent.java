/*
 * Event with no data; each subscribed BaseActivity marks an exit request and finishes.
 */
package com.telbevik.meijia.partner.event;

public class ExitEvent {

}

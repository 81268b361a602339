/*
 * Event with no data; each subscribed BaseActivity finishes itself when it arrives.
 */
package com.telbevik.meijia.partner.event;

public class BackToHostEvent {

}

/*
 * Value event with no value, posted when the main activity is destroyed.
 */
package com.telbevik.meijia.partner.event;

public class DestroyEvent extends ValueEvent{

}

// Stand-in for React Native (see README): a plain Java replacement for the members this app calls.
package com.facebook.react.turbomodule.core.interfaces;

public interface TurboModule {
}

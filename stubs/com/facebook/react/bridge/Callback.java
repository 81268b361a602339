// Stand-in for React Native (see README): a plain Java replacement for the members this app calls.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}

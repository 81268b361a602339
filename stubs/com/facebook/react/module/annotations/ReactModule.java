// Stand-in for React Native (see README): a plain Java replacement for the members this app calls.
package com.facebook.react.module.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The name under which JS finds the module. */
@Retention(RetentionPolicy.RUNTIME)
public @interface ReactModule {
    String name();
}

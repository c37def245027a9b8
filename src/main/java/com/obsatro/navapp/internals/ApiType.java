package com.obsatro.navapp.internals;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How the callback of an API method is kept: for one reply, until unregistered, or removed.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiType {
    Type value();

    enum Type {
        ONESHOT,
        REGISTER,
        UNREGISTER
    }
}

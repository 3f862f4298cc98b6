/*
 * Describes a generic type such as a parameterized List at runtime, built from a raw class and its
 * type arguments.
 */
package com.brimerex.haogames.sdk.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParameterizedTypeImpl implements ParameterizedType {

    private final Type[] typeArguments;
    private final Class rawType;

    public ParameterizedTypeImpl(Class rawType, Type[] typeArguments) {
        this.rawType = rawType;
        // A null argument array becomes an empty one, so getActualTypeArguments never returns
        // null.
        this.typeArguments = typeArguments == null ? new Type[0] : typeArguments;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return typeArguments;
    }

    @Override
    public Type getOwnerType() {
        // A null owner marks the type as top-level rather than nested.
        return null;
    }

    @Override
    public Type getRawType() {
        return rawType;
    }
}

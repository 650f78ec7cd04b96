// Stand-in for the repackaged Gson's TypeToken: an anonymous subclass, new TypeToken<List<X>>(){},
// gives the full generic type; hands on to the served com.google.gson TypeToken.
package com.s1.google.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    private final Type type;

    protected TypeToken() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("TypeToken needs a type argument");
        }
        type = com.google.gson.reflect.TypeToken
                .get(((ParameterizedType) superclass).getActualTypeArguments()[0]).getType();
    }

    public Type getType() {
        return type;
    }
}

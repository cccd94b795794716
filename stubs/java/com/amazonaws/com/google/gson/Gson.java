// Stands in for the gson copy shaded into an old AWS SDK (com.amazonaws.com.google.gson, in no served jar): hands on to com.google.gson.Gson.
package com.amazonaws.com.google.gson;

import java.lang.reflect.Type;

public final class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}

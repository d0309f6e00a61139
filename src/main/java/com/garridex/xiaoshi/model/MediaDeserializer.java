/*
 * Lets Gson read a `Media` value that may arrive as an object or as another JSON shape.
 */
package com.garridex.xiaoshi.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 用于判断Media是字符串还是对象
 */

public class MediaDeserializer implements JsonDeserializer<Media> {
    @Override
    public Media deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Only a JSON object maps to `Media`; a string, array, number or JSON null yields null
        // rather than an exception.
        if (element.isJsonObject()) {
            Type type = new TypeToken<Media>() {}.getType();
            // A fresh Gson without this deserializer parses the object, so the call does not
            // recurse back into `deserialize`.
            return new Gson().fromJson(element, type);
        }

        return null;
    }
}

/*
 * Converts a JSON primitive into a MetricValue by passing its text form to the MetricValue
 * constructor, whether the JSON held a number or a string.
 */
package com.tordalor.api.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.tordalor.api.models.MetricValue;

import java.lang.reflect.Type;

public class MetricValueDeserializer implements JsonDeserializer<MetricValue> {
    @Override
    public MetricValue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // getAsJsonPrimitive throws IllegalStateException when the element is an object or array,
        // so only primitive values deserialize.
        String stringValue = json.getAsJsonPrimitive().getAsString();
        return new MetricValue(stringValue);
    }
}

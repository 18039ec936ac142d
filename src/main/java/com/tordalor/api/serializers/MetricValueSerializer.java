package com.tordalor.api.serializers;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.tordalor.api.models.MetricValue;

import java.lang.reflect.Type;

/**
 * Serializes a MetricValue as a JSON string primitive holding
 * the plain-string form of its number.
 */
public class MetricValueSerializer implements JsonSerializer<MetricValue> {

  public MetricValueSerializer() {
  }

  @Override public JsonElement serialize(MetricValue src, Type typeOfSrc, JsonSerializationContext context) {
    // Plain form never uses an exponent, so 1E+3 is sent as "1000". number must not be null.
    return new JsonPrimitive(src.number.toPlainString());
  }
}

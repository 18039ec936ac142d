/*
 * Builds one Gson on first use and returns it on later calls. It keeps Java field names unchanged
 * as JSON keys and uses custom adapters for joda DateTime and MetricValue in both directions, so
 * every caller here reads and writes these types the same way.
 */
package com.tordalor.managers;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tordalor.api.deserializers.DateTimeDeserializer;
import com.tordalor.api.deserializers.MetricValueDeserializer;
import com.tordalor.api.models.MetricValue;
import com.tordalor.api.serializers.DateTimeSerializer;
import com.tordalor.api.serializers.MetricValueSerializer;

import org.joda.time.DateTime;

public class NumerousGson {

    private static Gson gson;

    private NumerousGson() {}

    public static Gson instance() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                    .registerTypeAdapter(DateTime.class, new DateTimeDeserializer())
                    .registerTypeAdapter(DateTime.class, new DateTimeSerializer())
                    .registerTypeAdapter(MetricValue.class, new MetricValueSerializer())
                    .registerTypeAdapter(MetricValue.class, new MetricValueDeserializer())
                    .create();
        }
        return gson;
    }

}

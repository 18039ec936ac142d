package com.tordalor.api.serializers;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.tordalor.util.TimeUtil;

import org.joda.time.DateTime;

import java.lang.reflect.Type;

/**
 * Writes a DateTime as an ISO-8601 string, e.g. "2015-06-01T12:34:56.789Z".
 */
public class DateTimeSerializer implements JsonSerializer<DateTime> {

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(TimeUtil.toISO8601(src));
    }
}

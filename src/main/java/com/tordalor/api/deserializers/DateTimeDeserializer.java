package com.tordalor.api.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.tordalor.util.TextUtil;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

import java.lang.reflect.Type;

/**
 * Reads an ISO-8601 string (with or without millis, "Z" or an offset) into a DateTime in the
 * device's time zone. A blank string gives null.
 */
public class DateTimeDeserializer implements JsonDeserializer<DateTime> {

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String stringValue = json.getAsString();
        if (TextUtil.isBlank(stringValue)) {
            return null;
        }
        return ISODateTimeFormat.dateTimeParser().parseDateTime(stringValue);
    }
}

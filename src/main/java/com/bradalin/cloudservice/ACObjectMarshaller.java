package com.bradalin.cloudservice;

import com.bradalin.service.ACObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Writes the fields of an ACObject (or ACMsg) as a UTF-8 JSON object and reads them back.
 * Nested ACObjects become JSON objects, collections JSON arrays, byte[] a Base64 string, null
 * values are left out; anything else is written by gson.
 */
public class ACObjectMarshaller {
    /**
     * One shared instance; Gson can be used from several threads.
     */
    private static final Gson GSON = new Gson();

    public static byte[] marshal(ACObject object) throws IOException {
        return GSON.toJson(toJson(object)).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Adds the fields of the JSON object in data to object, replacing those of the same name.
     * Whole numbers are read as Long, other numbers as Double, arrays as lists.
     *
     * @throws IOException when data is not a JSON object
     */
    public static void unmarshal(ACObject object, byte[] data) throws IOException {
        JsonElement json;
        try {
            // gson reports malformed text with runtime exceptions; wrapping them gives callers a
            // single checked type.
            json = JsonParser.parseString(new String(data, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
        // Valid JSON such as "[1,2]" or "5" is refused here too.
        if (!json.isJsonObject()) {
            throw new IOException("not a json object");
        }
        fill(object, json.getAsJsonObject());
    }

    private static JsonElement toJson(Object value) {
        if (value instanceof ACObject) {
            JsonObject json = new JsonObject();
            for (Map.Entry<String, Object> entry : ((ACObject) value).getObjectData().entrySet()) {
                // A key whose value is null is left out rather than written as null.
                if (entry.getValue() != null) {
                    json.add(entry.getKey(), toJson(entry.getValue()));
                }
            }
            return json;
        }
        if (value instanceof byte[]) {
            // Reading back gives this Base64 text as a String, not the bytes.
            return new JsonPrimitive(Base64.getEncoder().encodeToString((byte[]) value));
        }
        // Checked before the gson fallback so that ACObjects inside lists are written field by
        // field.
        if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) value) {
                array.add(toJson(item));
            }
            return array;
        }
        return GSON.toJsonTree(value);
    }

    private static void fill(ACObject object, JsonObject json) {
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            // Keys missing from the JSON keep their current values in object.
            object.put(entry.getKey(), fromJson(entry.getValue()));
        }
    }

    private static Object fromJson(JsonElement json) {
        if (json.isJsonObject()) {
            ACObject object = new ACObject();
            fill(object, json.getAsJsonObject());
            return object;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : json.getAsJsonArray()) {
                list.add(fromJson(item));
            }
            return list;
        }
        if (json.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            // "12" gives Long 12; "1.0" and "1e3" give Double; "99999999999999999999" overflows a
            // long and gives Double 1.0E20.
            if (text.matches("-?\\d+")) {
                try {
                    return Long.parseLong(text);
                } catch (NumberFormatException e) {
                    // too large for a long
                }
            }
            return primitive.getAsDouble();
        }
        return primitive.getAsString();
    }
}

/*
 * Gson serializer that writes a SimpleWordEntry's id, type, meaning, synonym and antonym to a JSON
 * object under keys equal to the field names.
 */
package com.elratra.app.pocketthesaurus.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SimpleWordEntrySerializer implements JsonSerializer<SimpleWordEntry> {
    @Override
    public JsonElement serialize(SimpleWordEntry obj, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        // id is a primitive int, so an entry that was never given one serializes as 0.
        object.addProperty("id", obj.getId());
        object.addProperty("type", obj.getType());
        object.addProperty("meaning", obj.getMeaning());
        object.addProperty("synonym", obj.getSynonym());
        object.addProperty("antonym", obj.getAntonym());

        return object;
    }
}

/*
 * Gson serializer that writes every field of a LegacyWordEntry into a flat JSON object whose keys
 * match the field names.
 */
package com.elratra.app.pocketthesaurus.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class LegacyWordEntrySerializer implements JsonSerializer<LegacyWordEntry> {
    @Override
    public JsonElement serialize(LegacyWordEntry obj, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.addProperty("id", obj.getId());
        // Gson's addProperty stores a null String as JSON null, so a missing word, type, meaning,
        // synonym, antonym, bookmark or timestring still appears as a key.
        object.addProperty("word", obj.getWord());
        object.addProperty("type", obj.getType());
        object.addProperty("meaning", obj.getMeaning());
        object.addProperty("synonym", obj.getSynonym());
        object.addProperty("antonym", obj.getAntonym());
        object.addProperty("bookmark", obj.getBookmark());
        object.addProperty("timestring", obj.getTimestring());
        // timeLong is a primitive long, so it is always written as a number, and an unset value
        // gives 0.
        object.addProperty("timeLong", obj.getTimeLong());

        return object;
    }
}

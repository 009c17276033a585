/*
 * Gson serializer that writes all nine fields of a WordEntry into a flat JSON object keyed by the
 * field names, the same layout LegacyWordEntrySerializer produces.
 */
package com.elratra.app.pocketthesaurus.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class WordEntrySerializer implements JsonSerializer<WordEntry> {
    @Override
    public JsonElement serialize(WordEntry obj, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.addProperty("id", obj.getId());
        // A null string becomes JSON null rather than being left out, so every key is always
        // present.
        object.addProperty("word", obj.getWord());
        object.addProperty("type", obj.getType());
        object.addProperty("meaning", obj.getMeaning());
        object.addProperty("synonym", obj.getSynonym());
        object.addProperty("antonym", obj.getAntonym());
        object.addProperty("bookmark", obj.getBookmark());
        object.addProperty("timestring", obj.getTimestring());
        object.addProperty("timeLong", obj.getTimeLong());

        return object;
    }
}

/*
 * Gson serializer for WordGroup that writes id and word and passes the meanings list to the
 * context.
 */
package com.elratra.app.pocketthesaurus.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class WordGroupSerializer implements JsonSerializer<WordGroup> {
    @Override
    public JsonElement serialize(WordGroup obj, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.addProperty("id", obj.getId());
        object.addProperty("word", obj.getWord());
        // Each CompressedWordEntry in the list is written by whatever adapter the context holds
        // for that type; with CompressedWordEntrySerializer registered, each element carries only
        // its id, type and markers.
        object.add("meaningsRealmList", context.serialize(obj.getMeaningsRealmList()));

        return object;
    }
}

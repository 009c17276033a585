/*
 * Gson serializer for SimpleWordGroup that writes id and word directly and passes the meanings
 * list back to the Gson context.
 */
package com.elratra.app.pocketthesaurus.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SimpleWordGroupSerializer implements JsonSerializer<SimpleWordGroup> {
    @Override
    public JsonElement serialize(SimpleWordGroup obj, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.addProperty("id", obj.getId());
        object.addProperty("word", obj.getWord());
        // Serializing through the context lets Gson use whatever adapter it has for the list's
        // element type, and a null list becomes JSON null.
        object.add("meaningsRealmList", context.serialize(obj.getMeaningsRealmList()));

        return object;
    }
}

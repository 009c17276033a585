/*
 * Gson serializer that turns a RecentSearch into a JSON object with the keys word, timestring and
 * timeLong, matching the model's fields.
 */
package com.elratra.app.pocketthesaurus.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class RecentSearchSerializer implements JsonSerializer<RecentSearch> {
    @Override
    public JsonElement serialize(RecentSearch obj, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.addProperty("word", obj.getWord());
        object.addProperty("timestring", obj.getTimestring());
        // timeLong is written as a JSON number, while a null word or timestring is written as JSON
        // null.
        object.addProperty("timeLong", obj.getTimeLong());

        return object;
    }
}

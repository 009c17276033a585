/*
 * Gson serializer that maps a CompressedWordEntry to a JSON object holding its id, its type and
 * its three compressed markers, each written as a JSON number.
 */
package com.elratra.app.pocketthesaurus.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CompressedWordEntrySerializer implements JsonSerializer<CompressedWordEntry> {
    @Override
    public JsonElement serialize(CompressedWordEntry obj, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.addProperty("id", obj.getId());
        // addProperty takes the byte as a Number, so a type of 3 becomes the JSON number 3, not a
        // string.
        object.addProperty("type", obj.getType());
        object.addProperty("isMeaningCompressed", obj.getMeaningCompressed());
        object.addProperty("isSynonymCompressed", obj.getSynonymCompressed());
        // The three byte arrays are not written, so the output carries no meaning, synonym or
        // antonym content.
        object.addProperty("isAntonymCompressed", obj.getAntonymCompressed());

        return object;
    }
}

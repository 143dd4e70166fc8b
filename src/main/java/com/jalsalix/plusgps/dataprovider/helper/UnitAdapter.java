/*
 * Turns a JSON string into the Unit enum constant with exactly that name; GsonProvider registers
 * it for every Unit field.
 */
package com.jalsalix.plusgps.dataprovider.helper;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.jalsalix.plusgps.model.Unit;

import java.lang.reflect.Type;

/**
 * Json adapater for the unit enumeration.
 *
 */
public class UnitAdapter implements JsonDeserializer<Unit> {

    @Override
    public Unit deserialize(JsonElement unit, Type type, JsonDeserializationContext context) {
        // valueOf is case-sensitive and throws IllegalArgumentException when no constant has this
        // exact name.
        return Unit.valueOf(unit.getAsString());
    }

}

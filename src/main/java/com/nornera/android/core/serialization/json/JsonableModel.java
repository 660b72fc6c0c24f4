/*
 * Maps a model's annotated fields to and from org.json objects by reflection. Both directions
 * first collect the fields through jsonFields, which opens private ones; parseFromJSON then
 * converts each present value with fromJson, and parseToJSON writes each non-null value, each
 * recursing into nested models. Every mapping failure is raised as InvalidMappingException.
 */
package com.nornera.android.core.serialization.json;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A model whose fields annotated with JsonField, its own and inherited ones of any visibility, map
 * to the keys of a JSON object. Supported are primitives, their boxed types, String and nested
 * JsonableModels.
 */
public abstract class JsonableModel {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface JsonField {
        String key();

        /**
         * A required key that is missing from the JSON fails the mapping.
         */
        boolean required() default false;
    }

    /**
     * Sets the annotated fields from the JSON. A key that is absent leaves its field as it was; a
     * nested model that is already set is filled in place.
     */
    public void parseFromJSON(JSONObject json) throws InvalidMappingException {
        // Fields set before a failing key keep their new values, since the loop throws at once
        // without undoing them.
        for (Field field : jsonFields()) {
            JsonField annotation = field.getAnnotation(JsonField.class);
            String key = annotation.key();
            if (!json.has(key)) {
                if (annotation.required()) {
                    throw new InvalidMappingException("Missing required key '" + key + "'", null);
                }
                continue;
            }
            try {
                // A JSON value of the wrong kind surfaces as ClassCastException, e.g. the string
                // "5" for an int field, and becomes a mapping error.
                field.set(this, fromJson(field, json.get(key)));
            } catch (JSONException | ReflectiveOperationException | ClassCastException e) {
                throw new InvalidMappingException("Cannot map key '" + key + "'", e);
            }
        }
    }

    /**
     * Writes the annotated fields to a new JSON object, leaving out those that are null.
     */
    public JSONObject parseToJSON() throws InvalidMappingException {
        JSONObject json = new JSONObject();
        for (Field field : jsonFields()) {
            String key = field.getAnnotation(JsonField.class).key();
            try {
                Object value = field.get(this);
                // Nested models become nested JSON objects; other values pass only as numbers,
                // booleans or strings, so a char or a list field fails.
                if (value instanceof JsonableModel) {
                    value = ((JsonableModel) value).parseToJSON();
                } else if (value != null && !(value instanceof Number || value instanceof Boolean
                        || value instanceof String)) {
                    throw new InvalidMappingException("Unsupported type of key '" + key + "'", null);
                }
                if (value != null) {
                    json.put(key, value);
                }
            } catch (JSONException | IllegalAccessException e) {
                throw new InvalidMappingException("Cannot map key '" + key + "'", e);
            }
        }
        return json;
    }

    private Object fromJson(Field field, Object value) throws InvalidMappingException, ReflectiveOperationException {
        Class<?> type = field.getType();
        // JSON null empties a boxed, String or model field but cannot go into a primitive.
        if (value == JSONObject.NULL) {
            if (type.isPrimitive()) {
                throw new InvalidMappingException("Null for key '" + field.getAnnotation(JsonField.class).key() + "'", null);
            }
            return null;
        }
        if (JsonableModel.class.isAssignableFrom(type)) {
            JsonableModel model = (JsonableModel) field.get(this);
            if (model == null) {
                // Without a no-argument constructor this throws, which parseFromJSON reports as a
                // mapping error; setAccessible lets a private constructor be used.
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                model = (JsonableModel) constructor.newInstance();
            }
            model.parseFromJSON((JSONObject) value);
            return model;
        }
        if (type == String.class) {
            return (String) value;
        }
        if (type == boolean.class || type == Boolean.class) {
            return (Boolean) value;
        }
        // Every remaining type expects a JSON number; narrowing follows Java's conversions, so 3.7
        // into an int gives 3 and 300 into a byte gives 44.
        Number number = (Number) value;
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        } else if (type == short.class || type == Short.class) {
            return number.shortValue();
        } else if (type == byte.class || type == Byte.class) {
            return number.byteValue();
        }
        // Reached when a number is aimed at a field of another type, such as char.
        throw new InvalidMappingException("Unsupported type " + type.getName(), null);
    }

    private List<Field> jsonFields() {
        List<Field> fields = new ArrayList<>();
        // Walks from the runtime class up to Object, so subclass fields come before inherited
        // ones.
        for (Class<?> cls = getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (field.isAnnotationPresent(JsonField.class)) {
                    // Opened here so that private and protected fields can be read and set in both
                    // mapping directions.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}

/*
 * Registered with Gson, it wraps the default adapter of every boxed number and of Boolean. A JSON
 * string read through the wrapper becomes null when blank. Any other string is handed back to the
 * default adapter as a string primitive. Writing is unchanged.
 */
package hr.fenmera.adeopos.integration.restful.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Lets the cloud models read an empty JSON string as null for their boxed numbers and flags
 * (the service sends "" for a value it has not got). Every other type is left to Gson.
 */
public class JsonTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        // Primitive int or boolean fields are not covered, because their raw types are neither
        // Number subclasses nor Boolean.class, so returning null lets Gson pick its usual adapter.
        if (!(Number.class.isAssignableFrom(raw) || raw == Boolean.class)) {
            return null;
        }
        // getDelegateAdapter skips this factory, so the wrapper never wraps itself.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.STRING) {
                    String text = in.nextString();
                    // Whitespace-only text counts as empty, e.g. "  " gives null, while "12" goes
                    // on to the default adapter and gives 12.
                    if (text.trim().isEmpty()) {
                        return null;
                    }
                    return delegate.fromJsonTree(new com.google.gson.JsonPrimitive(text));
                }
                return delegate.read(in);
            }
        };
    }
}

/*
 * Writes objects as JSON through an Android JsonWriter, choosing an encoding for each value and
 * letting registered encoders call back into the same context. writeValue handles built-in shapes
 * first, then encoders looked up by exact runtime class, then enums, and last a fallback encoder.
 * writeField adds a member name and applies the null policy. Encoders write members through the
 * add overloads and bare values through b and c, all on one shared writer. Output therefore
 * follows call order, and add calls must happen inside a JSON object.
 */
package unnamed;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class JsonEncoderContext implements EncoderContext, ValueEncoderContext
{
    /**
     * Wraps the caller's Writer; every method writes through this one instance.
     */
    public final JsonWriter writer;
    /**
     * Keyed by exact runtime class, so a subclass of a registered type finds no encoder here.
     */
    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    public final ObjectEncoder<Object> fallbackEncoder;
    /**
     * When true, a null field is left out entirely instead of being written as the name followed
     * by null.
     */
    public final boolean ignoreNullValues;
    public final boolean active = true;

    public JsonEncoderContext(Writer writer, HashMap objectEncoders, HashMap valueEncoders, FallbackEncoder fallbackEncoder, boolean ignoreNullValues)
    {
        this.writer = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    @Override
    public final EncoderContext add(FieldDescriptor fieldDescriptor, Object obj) throws IOException
    {
        // Delegates to writeField, so the null policy applies here; the primitive overloads below
        // always write both name and value.
        writeField(fieldDescriptor.a, obj);
        return this;
    }

    @Override
    public final ValueEncoderContext b(String str) throws IOException
    {
        ensureActive();
        this.writer.value(str);
        return this;
    }

    @Override
    public final ValueEncoderContext c(boolean z) throws IOException
    {
        // Writes a bare boolean, the counterpart of b for value encoders.
        ensureActive();
        this.writer.value(z);
        return this;
    }

    @Override
    public final EncoderContext add(FieldDescriptor fieldDescriptor, boolean z) throws IOException
    {
        String str = fieldDescriptor.a;
        ensureActive();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(str);
        ensureActive();
        jsonWriter.value(z);
        return this;
    }

    @Override
    public final EncoderContext add(FieldDescriptor fieldDescriptor, int value) throws IOException
    {
        String str = fieldDescriptor.a;
        ensureActive();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(str);
        ensureActive();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final EncoderContext add(FieldDescriptor fieldDescriptor, double value) throws IOException
    {
        String str = fieldDescriptor.a;
        ensureActive();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(str);
        ensureActive();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final EncoderContext add(FieldDescriptor fieldDescriptor, long value) throws IOException
    {
        String str = fieldDescriptor.a;
        ensureActive();
        JsonWriter jsonWriter = this.writer;
        jsonWriter.name(str);
        ensureActive();
        jsonWriter.value(value);
        return this;
    }

    public final JsonEncoderContext writeValue(Object obj) throws IOException
    {
        JsonWriter jsonWriter = this.writer;
        if (obj == null)
        {
            jsonWriter.nullValue();
            return this;
        }
        if (obj instanceof Number)
        {
            Number number = (Number) obj;
            jsonWriter.value(number);
            return this;
        }
        if (obj.getClass().isArray())
        {
            if ((obj instanceof byte[]))
            {
                byte[] bytes = (byte[]) obj;
                ensureActive();
                // A byte array becomes one Base64 string; flag 2 is Base64.NO_WRAP, so the string
                // has no line breaks.
                jsonWriter.value(Base64.encodeToString(bytes, 2));
                return this;
            }
            // Other arrays become JSON arrays. Object and Number arrays recurse for each element,
            // so a null element is written as null whatever ignoreNullValues says.
            jsonWriter.beginArray();
            if ((obj instanceof int[]))
            {
                for (int intValue : (int[]) obj)
                {
                    jsonWriter.value(intValue);
                }
            }
            else if ((obj instanceof long[]))
            {
                for (long longValue : (long[]) obj)
                {
                    ensureActive();
                    jsonWriter.value(longValue);
                }
            }
            else if ((obj instanceof double[]))
            {
                for (double doubleValue : (double[]) obj)
                {
                    jsonWriter.value(doubleValue);
                }
            }
            else if ((obj instanceof boolean[]))
            {
                for (boolean z : (boolean[]) obj)
                {
                    jsonWriter.value(z);
                }
            }
            else if ((obj instanceof Number[]))
            {
                for (Number element : (Number[]) obj)
                {
                    writeValue(element);
                }
            }
            else
            {
                for (Object element : (Object[]) obj)
                {
                    writeValue(element);
                }
            }
            jsonWriter.endArray();
            return this;
        }
        // Collections become JSON arrays in iteration order, each item going through writeValue.
        if ((obj instanceof Collection))
        {
            jsonWriter.beginArray();
            for (Object item : (Iterable<Object>) obj)
            {
                writeValue(item);
            }
            jsonWriter.endArray();
            return this;
        }
        if ((obj instanceof Map))
        {
            // Maps become JSON objects whose entries go through writeField, so null values follow
            // the null policy. A key that is not a String fails the cast and is reported as an
            // EncodingException naming the key and its class.
            Map map = (Map) obj;
            jsonWriter.beginObject();
            Iterator it = map.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry) it.next();
                Object key = entry.getKey();
                try
                {
                    writeField((String) key, entry.getValue());
                }
                catch (ClassCastException e)
                {
                    throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                }
            }
            jsonWriter.endObject();
            return this;
        }
        ObjectEncoder<?> objectEncoder = this.objectEncoders.get(obj.getClass());
        if (objectEncoder != null)
        {
            // The object encoder fills in members between the beginObject and endObject written
            // around it.
            jsonWriter.beginObject();
            ((ObjectEncoder) objectEncoder).a(obj, this);
            jsonWriter.endObject();
            return this;
        }
        ValueEncoder<?> valueEncoder = this.valueEncoders.get(obj.getClass());
        if (valueEncoder != null)
        {
            ((ValueEncoder) valueEncoder).a(obj, this);
            return this;
        }
        if ((obj instanceof Enum))
        {
            // An enum that implements ProtoEnum is written as its number, and any other enum as
            // its constant name; a constant named RED becomes the string "RED".
            if ((obj instanceof ProtoEnum))
            {
                int a = ((ProtoEnum) obj).a();
                ensureActive();
                jsonWriter.value(a);
                return this;
            }
            String name = ((Enum) obj).name();
            ensureActive();
            jsonWriter.value(name);
            return this;
        }
        // Anything no earlier check matched is written as an object by the fallback encoder.
        jsonWriter.beginObject();
        this.fallbackEncoder.a(obj, this);
        jsonWriter.endObject();
        return this;
    }

    public final JsonEncoderContext writeField(String str, Object obj) throws IOException
    {
        JsonWriter jsonWriter = this.writer;
        // With ignoreNullValues, a null value leaves no trace, not even its name. Without it, the
        // name is followed by an explicit null.
        if (this.ignoreNullValues)
        {
            if (obj == null)
            {
                return this;
            }
            ensureActive();
            jsonWriter.name(str);
            writeValue(obj);
            return this;
        }
        ensureActive();
        jsonWriter.name(str);
        if (obj == null)
        {
            jsonWriter.nullValue();
            return this;
        }
        writeValue(obj);
        return this;
    }

    /**
     * Only logs an error when the context is inactive and does not throw, so writing carries on.
     */
    public final void ensureActive()
    {
        if (!this.active)
        {
            Logger2.error("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}

/*
 * Serializes an OutBoundInfo's request parameters into a JSON object string, recursing into nested
 * OutBoundInfo values and into collections. defaultJsonMapper lets JSONException propagate, while
 * silentJsonMapper returns null instead. JSONBuilder collects the output in a string buffer and
 * yields the text only once the writer is in its finished mode.
 */
package com.jalsalix.oneplussdk;

import com.jalsalix.oneplussdk.util.json.JSONWriter;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.io.output.StringBuilderWriter;
import org.json.JSONException;

public class OutBoundJsonSerializerFactory {

    /**
     * Neither instance holds per-call state, since each call creates its own JSONBuilder, so both
     * singletons are shared by all callers.
     */
    private static OutBoundJsonSerializerFactory instance = new OutBoundJsonSerializerFactory();
    private static SilentOutBoundJsonSerializerFactory silentInstance = new SilentOutBoundJsonSerializerFactory();

    public static OutBoundJsonSerializerFactory defaultJsonMapper() {
        return instance;
    }

    public static SilentOutBoundJsonSerializerFactory silentJsonMapper() {
        return silentInstance;
    }

    /**
     * Keys come out in the map's iteration order, which is insertion order for OutBoundInfo's
     * LinkedHashMap.
     */
    public String recursiveInOutBoundJsonProcessor(OutBoundInfo outBoundInfo) throws JSONException {
        Map<String, Object> params = outBoundInfo.getRequestParams();
        JSONBuilder jsonBuilder = new JSONBuilder();
        jsonBuilder.object();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            jsonBuilder.key(entry.getKey());

            if (entry.getValue() instanceof OutBoundInfo) {
                // The nested object is serialized first and handed over as raw text, so it is not
                // treated as a string value.
                jsonBuilder.rawValue(recursiveInOutBoundJsonProcessor((OutBoundInfo) entry.getValue()));

            } else if (entry.getValue() instanceof Collection) {
                jsonBuilder.array();
                // Only one level is unpacked: a collection inside a collection goes to
                // linearClassLookupWrite as a single value and is written as its String.valueOf
                // text.
                for (Object obj : (Collection) entry.getValue()) {
                    if (obj instanceof OutBoundInfo) {
                        String json = recursiveInOutBoundJsonProcessor((OutBoundInfo) obj);
                        // rawValue goes through the writer, which places the separators itself.
                        jsonBuilder.rawValue(json);
                    } else {
                        linearClassLookupWrite(obj, jsonBuilder);
                    }
                }

                jsonBuilder.endArray();
            } else {
                linearClassLookupWrite(entry.getValue(), jsonBuilder);
            }
        }

        jsonBuilder.endObject();
        return jsonBuilder.toString();
    }


    /**
     * Only Integer, Long and Float are passed to the writer as numbers; anything else, including
     * Double, Boolean and a null element, reaches it as String.valueOf text, so Double 1.5 arrives
     * as "1.5".
     */
    private void linearClassLookupWrite(Object value, JSONWriter jsonBuilder) throws JSONException {
        if (value instanceof Integer) {
            jsonBuilder.value(Integer.valueOf(((Integer) value).intValue()));
        } else if (value instanceof Long) {
            jsonBuilder.value(Long.valueOf(((Long) value).longValue()));
        } else if (value instanceof Float) {
            jsonBuilder.value(Float.valueOf(((Float) value).floatValue()));
        } else {
            jsonBuilder.value(String.valueOf(value));
        }
    }

    public static final class SilentOutBoundJsonSerializerFactory extends OutBoundJsonSerializerFactory {

        @Override
        public String recursiveInOutBoundJsonProcessor(OutBoundInfo outBoundInfo) {
            String ret;
            try {
                // The recursive calls inside the base method dispatch back to this override, so a
                // JSONException in a nested object is caught at that level and null is handed to
                // rawValue in the parent.
                ret = super.recursiveInOutBoundJsonProcessor(outBoundInfo);
            } catch (JSONException jsonEx) {
                ret = null;
            }
            return ret;
        }
    }

    private static final class JSONBuilder extends JSONWriter {

        public JSONBuilder() {
            super(new StringBuilderWriter());
        }

        @Override
        public String toString() {
            // Returns null unless the writer's mode is 'd'; otherwise returns the buffered text.
            return this.mode == 'd' ? this.writer.toString() : null;
        }

        /**
         * Exposes the inherited append so that JSON already produced by the recursion can be added
         * as a value.
         */
        public JSONWriter rawValue(String s) throws JSONException {
            return append(s);
        }
    }
}

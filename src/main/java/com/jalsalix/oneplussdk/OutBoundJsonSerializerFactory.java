package com.jalsalix.oneplussdk;

import com.jalsalix.oneplussdk.util.json.JSONWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.io.output.StringBuilderWriter;
import org.json.JSONException;

public class OutBoundJsonSerializerFactory {

    private static OutBoundJsonSerializerFactory instance = new OutBoundJsonSerializerFactory();
    private static SilentOutBoundJsonSerializerFactory silentInstance = new SilentOutBoundJsonSerializerFactory();

    public static OutBoundJsonSerializerFactory defaultJsonMapper() {
        return instance;
    }

    public static SilentOutBoundJsonSerializerFactory silentJsonMapper() {
        return silentInstance;
    }

    /**
     * Writes one object per OutBoundInfo, with keys in the map's insertion order, recursing into
     * nested OutBoundInfo values and elements.
     */
    public String recursiveInOutBoundJsonProcessor(OutBoundInfo outBoundInfo) throws JSONException {
        Map<String, Object> params = outBoundInfo.getRequestParams();
        JSONBuilder jsonBuilder = new JSONBuilder();
        jsonBuilder.object();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            jsonBuilder.key(entry.getKey());

            if (entry.getValue() instanceof OutBoundInfo) {
                jsonBuilder.value(recursiveInOutBoundJsonProcessor((OutBoundInfo) entry.getValue()));

            } else if (entry.getValue() instanceof Collection) {
                jsonBuilder.array();
                int entrySize = ((Collection) entry.getValue()).size();
                int i = 0;
                for (Object obj : (Collection) entry.getValue()) {
                    i++;
                    if (obj instanceof OutBoundInfo) {
                        String json = recursiveInOutBoundJsonProcessor((OutBoundInfo) obj);
                        // rawValue writes straight to the underlying writer, so the separator is
                        // added by hand. For example, with three elements, commas follow the first
                        // and second.
                        if (i < entrySize) {
                            json = json.concat(",");
                        }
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
        String json = jsonBuilder.toString();

        // Removes every backslash from the finished text, including any the writer added as
        // escapes inside string values.
        return json.replaceAll("\\\\", "");
    }


    /**
     * Only Integer, Long and Float are written as numbers. Anything else, Double and Boolean
     * included, goes through String.valueOf, so null becomes the text "null".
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

    /**
     * Returns null instead of throwing when JSONWriter reports a JSONException.
     */
    public static final class SilentOutBoundJsonSerializerFactory extends OutBoundJsonSerializerFactory {

        @Override
        public String recursiveInOutBoundJsonProcessor(OutBoundInfo outBoundInfo) {
            String ret;
            try {
                ret = super.recursiveInOutBoundJsonProcessor(outBoundInfo);
            } catch (JSONException jsonEx) {
                ret = null;
            }
            return ret;
        }
    }

    private static final class JSONBuilder extends JSONWriter {

        public JSONBuilder() {
            // The writer keeps all output in memory, so toString can return the whole document.
            super(new StringBuilderWriter());
        }

        @Override
        public String toString() {
            return this.mode == 'd' ? this.writer.toString() : null;
        }

        public JSONWriter rawValue(String s) throws JSONException {
            try {
                this.writer.write(s);
                return this;
            } catch (IOException e) {
                throw new JSONException("Not possible write Raw Data to the stream");
            }
        }
    }
}

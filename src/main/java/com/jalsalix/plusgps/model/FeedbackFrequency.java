/*
 * Holds a feedback Type paired with a UnitValue amount, both fixed at construction, and converts
 * to and from JSON through one shared Gson instance. The Type enum gives each constant a stable
 * int code, and fromInt walks the constants to recover one from such a code. equals and hashCode
 * both use type and value, so two instances built from the same pair behave the same in sets and
 * as map keys.
 */
package com.jalsalix.plusgps.model;

import com.google.gson.Gson;
import com.jalsalix.plusgps.dataprovider.helper.GsonProvider;

import java.io.Serializable;

public final class FeedbackFrequency implements Serializable
{
    private static final long serialVersionUID = -2059516369899577090L;
    
    /**
     * Static, so it is shared by all instances and is not part of the Java-serialized state.
     */
    private static final Gson gson = GsonProvider.instance().getGson();
    
    public enum Type {
        END_OF_RUN(0),
        DISTANCE(1),
        TIME(2);
        
        final int value;
        
        private Type(int value) {
            this.value = value;
        }
        
        /**
         * Linear scan over the three constants; an unknown code such as 5 yields null rather than
         * an exception, so callers must check the result.
         */
        public static Type fromInt(int value) {
            Type result = null;
            for (Type type : values()) {
                if (type.value == value) {
                    result = type;
                    break;
                }
            }
            return result;
        }
        
        public int intValue() {
            return value;
        }
    }
    
    private final Type type;
    private final UnitValue value;
    
    public FeedbackFrequency(Type type, UnitValue value) 
    {
        this.type = type;
        this.value = value;
    }
    
    public Type getType() {
        return type;
    }
    
    public UnitValue getValue() {
        return value;
    }
    
    public static String toJson(FeedbackFrequency feedbackFrequency) {
        return gson.toJson(feedbackFrequency);
    }
    
    public static FeedbackFrequency fromJson(String json) {
        return gson.fromJson(json, FeedbackFrequency.class);
    }
    
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FeedbackFrequency other = (FeedbackFrequency)obj;
        // Enum constants are singletons, so an identity check is enough for type, and it also
        // covers the case where both are null.
        if (type != other.type)
            return false;
        if (value == null)
        {
            if (other.value != null)
                return false;
        }
        else if (!value.equals(other.value))
            return false;
        return true;
    }
}

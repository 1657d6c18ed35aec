/*
 * Stand-in for the Adobe AIR runtime's FREObject: a value passed between ActionScript and the
 * extension. It holds a String (null included), int, boolean or double.
 */
package com.adobe.fre;

public class FREObject
{
    private final Object value;

    private FREObject(Object value)
    {
        this.value = value;
    }

    public static FREObject newObject(String value)
    {
        return new FREObject(value);
    }

    public static FREObject newObject(int value)
    {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value)
    {
        return new FREObject(value);
    }

    public static FREObject newObject(double value)
    {
        return new FREObject(value);
    }

    /** The value as text, or null for a null value. */
    public String getAsString()
    {
        // Gives text for any held value, unlike AIR, which throws for an object that is not a
        // String.
        return value == null ? null : String.valueOf(value);
    }
}

/*
 * Holds one stack entry: a map pre-filled with empty className and jsName values, returned itself
 * by getStackBean so callers fill it.
 */
package com.velriria.inanming.activityStack;

import java.util.HashMap;

public class StackBean
{
    public final static String className = "className";
    public final static String jsName = "jsName";

    HashMap<String, String> map = new HashMap<String, String>();

    public StackBean()
    {
        map.put(className, "");
        map.put(jsName, "");
    }

    public HashMap<String, String> getStackBean()
    {
        return map;
    }
}

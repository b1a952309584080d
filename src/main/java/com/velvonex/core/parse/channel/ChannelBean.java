/*
 * Holds the Gson-mapped channel entry, which names the Channel subclass to use. invokeGetInstance
 * loads that class by name and builds it through its no-argument constructor.
 */
package com.velvonex.core.parse.channel;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.velvonex.base.exception.VelvonexRuntimeException;

public class ChannelBean {

    /**
     * Maps the JSON key class_name onto this field; version is mapped by its own name.
     */
    @SerializedName(value = "class_name")
    private String className;
    private String version;

    public String getVersion() {
        return version;
    }

    /**
     * Needs a public no-argument constructor on the named class; each failure is thrown as
     * VelvonexRuntimeException.
     */
    Channel invokeGetInstance() {
        // Rejects both null and empty names before any class lookup.
        if (TextUtils.isEmpty(className)) {
            throw new VelvonexRuntimeException("invokeGetInstance: the class_name is blank");
        }
        Class<?> cls;
        try {
            // The name must be fully qualified, for the class loader to find it.
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new VelvonexRuntimeException("invokeGetInstance: do not found " + className);
        }
        try {
            return (Channel) cls.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            throw new VelvonexRuntimeException("new Channel Instance error");
        }
    }
}

/*
 * Gson-mapped project config whose class_name names the concrete Project subclass, which is built
 * by reflection through its no-argument constructor.
 */
package com.velvonex.core.parse.project;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.velvonex.base.exception.VelvonexRuntimeException;

public class ProjectBean {
    @SerializedName("class_name")
    private String className;

    Project invokeGetInstance() {
        // Each failure (blank name, unknown class or failed construction) becomes a
        // VelvonexRuntimeException, so the method never returns null.
        if (TextUtils.isEmpty(className)) {
            throw new VelvonexRuntimeException("invokeGetInstance: the class_name is blank");
        }
        Class<?> cls = null;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new VelvonexRuntimeException("invokeGetInstance: not not found " + className);
        }

        try {
            return (Project) cls.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            throw new VelvonexRuntimeException("new Project Instance error");
        }
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}

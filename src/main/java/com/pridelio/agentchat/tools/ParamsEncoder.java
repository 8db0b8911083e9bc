/*
 * Walks from the bean's class up through its superclasses, stopping before Object. For each field
 * that is neither static nor synthetic, it adds the non-null value as text under the field's name.
 */
package com.pridelio.agentchat.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 把请求Bean的字段转成同名的请求参数
 */
public class ParamsEncoder {

    public static Map<String, String> encode(Object bean) {
        Map<String, String> params = new HashMap<String, String>();
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Subclasses are visited first, so a field that hides a superclass field of the
                // same name keeps the subclass value.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || params.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(bean);
                    // Null fields are left out, but primitives are always sent; for example, an
                    // unset double goes as "0.0".
                    if (value != null) {
                        params.put(field.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return params;
    }
}

/*
 * Copies by reflection each non-static field declared in src's class into the field of the same
 * name and exact type declared in dest's class.
 */
package com.elviro.annetconsultation.util2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 把 src 中与 dest 同名同类型的字段复制到 dest
 */
public class BeanCopier {

    public static void copy(Object dest, Object src) {
        // getDeclaredFields lists only the class itself, so inherited fields are never copied.
        for (Field from : src.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(from.getModifiers())) {
                continue;
            }
            try {
                Field to = dest.getClass().getDeclaredField(from.getName());
                // The types must be identical: int and Integer do not match, and neither does a
                // subclass.
                if (to.getType() == from.getType() && !Modifier.isStatic(to.getModifiers())) {
                    from.setAccessible(true);
                    to.setAccessible(true);
                    to.set(dest, from.get(src));
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // dest has no such field
            }
        }
    }
}

// Stand-in for the host server's persistence API (not available here): marks a field that links
// to other stored objects. Without a type, the field's name is the relationship's type.
package com.pb.spectrum.api.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Relationship {
    String type() default "";

    Direction direction() default Direction.OUTGOING;

    Lifecycle lifecycle() default Lifecycle.INDEPENDENT;

    enum Direction {
        OUTGOING, INCOMING
    }

    enum Lifecycle {
        INDEPENDENT, EMBEDDED
    }
}

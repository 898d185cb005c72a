// Plain stand-in for Firebase's IgnoreExtraProperties: marks a class whose unknown properties
// are ignored when read from the database; the stand-in only carries the mark.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}

// Stand-in for Realm's @PrimaryKey (io.realm.annotations), part of the in-memory Realm replacement: marks the field the in-memory store keys objects by.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// FIELD-only target: Kotlin puts an un-targeted @PrimaryKey on a property's backing field, where Realm.java finds it by reflection.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}

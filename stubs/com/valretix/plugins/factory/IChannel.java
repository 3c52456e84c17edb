/*
 * Plain stand-in for the Valretix mediation SDK (an ad service not in the project): the
 * annotation that names an adapter's platform (key) and ad type.
 */
package com.valretix.plugins.factory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IChannel {

    String key();

    String type();
}

/*
 * Tags a type with a Permission value, kept at runtime and visible to client code; @Inherited
 * makes subclasses report their superclass's annotation.
 */
package com.zalrito.mobilitylab.cs.persistent.cluster;

import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.ClientVisible;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Inherited
@Documented
@Target(value = { ElementType.TYPE })
@ClientVisible
public @interface ClusterRead {
	Permission value();
}

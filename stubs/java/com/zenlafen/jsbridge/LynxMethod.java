package com.zenlafen.jsbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * Marks a method of a {@link LynxModule} that page script may call; kept at run time so the engine
 * finds the methods by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LynxMethod {
}

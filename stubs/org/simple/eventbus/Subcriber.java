// Stand-in for AndroidEventBus's subscriber annotation (the library spells it "Subcriber"):
// marks a one-parameter method, private or public, that receives the events posted under its tag.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subcriber {
	String tag();
}

package pt.sapo.mobile.android.sapokit.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines the type SapoSherlockFragment to be retrieved during compile time when using AspectJ language.
 * Offers the option to replace workarounds like Reflection functionality.
 * Used as Annotation.
 */
@Inherited
@Target(value = ElementType.TYPE)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface SapoSherlockFragment {

}

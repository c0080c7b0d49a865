// Stand-in for CTM's @TextureType: names a texture type for CTM's annotation scan.
package team.chisel.ctm.api.texture;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TextureType {
    String value();
}

// Stand-in for Forge's FluidType: the shared properties of a fluid (name, density and so on).
package net.minecraftforge.fluids;

public class FluidType {
    private final String descriptionId;
    private final int density, viscosity, lightLevel;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
        this.density = properties.density;
        this.viscosity = properties.viscosity;
        this.lightLevel = properties.lightLevel;
    }

    public String getDescriptionId() { return descriptionId; }
    public int getDensity() { return density; }
    public int getViscosity() { return viscosity; }
    public int getLightLevel() { return lightLevel; }

    public static final class Properties {
        /**
         * A name that is never set stays fluid_type.unknown in this stub, whereas Forge builds the
         * name from the fluid type's registry key.
         */
        private String descriptionId = "fluid_type.unknown";
        private int density = 1000, viscosity = 1000, lightLevel;

        private Properties() {}

        public static Properties create() { return new Properties(); }
        public Properties descriptionId(String id) { descriptionId = id; return this; }
        public Properties density(int density) { this.density = density; return this; }
        public Properties viscosity(int viscosity) { this.viscosity = viscosity; return this; }
        public Properties lightLevel(int lightLevel) { this.lightLevel = lightLevel; return this; }
    }
}

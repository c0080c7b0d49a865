// Stand-in for Minecraft's Weapon component: durability spent per hit and shield-disable time.
package net.minecraft.world.item.component;

public record Weapon(int itemDamagePerAttack, float disableBlockingForSeconds) {

    public Weapon(int itemDamagePerAttack) { this(itemDamagePerAttack, 0.0F); }
}

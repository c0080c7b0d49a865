/*
 * The lotto totem sold by the Deeplands lottomen. Using the item on the top of a block raises four
 * totems around that block, one of which secretly holds the prize. The player who raised them
 * picks one by using it: the prize totem gives a roll of the rare loot table, the others give
 * nothing, and all four totems of that draw vanish either way. Totems stand still, take no
 * damage and keep their owner, draw and prize across saves.
 */
package hu.belnevik.aoa;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

public final class AoaLottoTotem {
    /** Loot rolled for the prize totem. */
    public static final String PRIZE_TABLE = "misc/rare_table";
    /**
     * The entity is half a block wide and one and a half blocks tall, fire immune, with a client
     * tracking range of 8.
     */
    public static final RegistryObject<EntityType<Totem>> TYPE = AoaLegacy.ENTITIES.register("lotto_totem",
        () -> EntityType.Builder.of(Totem::new, MobCategory.MISC).sized(0.5F, 1.5F).fireImmune()
            .clientTrackingRange(8).build(ResourceKey.create(Registries.ENTITY_TYPE, AoaLegacy.id("lotto_totem"))));

    public static void register() {
        // Totem items stack to 16.
        AoaLootItems.item("lotto_totem", properties -> new TotemItem(properties.stacksTo(16)));
    }

    /** Raises a draw of four totems, two blocks out from the clicked block on each side. */
    public static final class TotemItem extends Item {
        public TotemItem(Properties properties) { super(properties); }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            Player player = context.getPlayer();
            // Only the top face of a block is accepted, and a use without a player fails because
            // there would be no owner to record.
            if (player == null || context.getClickedFace() != Direction.UP) return InteractionResult.FAIL;
            // The client reports success without spawning; only the server raises the totems.
            if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
            BlockPos centre = context.getClickedPos().above();
            // The random draw id is what links the four totems, so picking one can later find and
            // remove the other three.
            UUID draw = UUID.randomUUID();
            // The prize index is 0 to 3 and matches the order of sides below; for example, 2 puts
            // the prize in the south totem.
            int prize = level.getRandom().nextInt(4);
            List<Direction> sides = List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
            for (int i = 0; i < sides.size(); i++) {
                Totem totem = new Totem(TYPE.get(), level);
                // For a click on the block at (10,64,10), the centre is (10,65,10) and the north
                // totem lands at (10,65,8).
                BlockPos at = centre.relative(sides.get(i), 2);
                // Adding 0.5 centres the totem on the block horizontally, with its feet on that
                // block's floor.
                totem.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
                totem.owner = player.getUUID();
                totem.draw = draw;
                totem.prize = i == prize;
                level.addFreshEntity(totem);
            }
            // Creative players keep the item.
            if (!player.getAbilities().instabuild) context.getItemInHand().shrink(1);
            return InteractionResult.SUCCESS;
        }
    }

    public static final class Totem extends Entity {
        private UUID owner;
        private UUID draw;
        private boolean prize;

        public Totem(EntityType<? extends Totem> type, Level level) {
            super(type, level);
        }

        public boolean prize() { return prize; }

        @Override
        protected void defineSynchedData(SynchedEntityData.Builder builder) {}

        @Override
        public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
            // A removed totem, or one owned by another player, ignores the click; a totem loaded
            // without an owner can be picked by anyone.
            if (isRemoved() || owner != null && !owner.equals(player.getUUID())) return InteractionResult.PASS;
            // Loot, messages and removal happen only on the server.
            if (level() instanceof ServerLevel level && player instanceof ServerPlayer picker) {
                if (prize) AoAUtilityBlocks.loot(picker, PRIZE_TABLE).forEach(stack -> AoAUtilityBlocks.give(picker, stack));
                picker.sendSystemMessage(Component.translatable(prize ? "aoa3.lotto_totem.win" : "aoa3.lotto_totem.lose"));
                // Totems of one draw stand at most 4 blocks apart, so an 8-block search around
                // this one reaches all of them; with a null draw nothing matches and only this
                // totem goes.
                for (Totem other : level.getEntitiesOfClass(Totem.class, getBoundingBox().inflate(8.0),
                        totem -> draw != null && draw.equals(totem.draw))) other.discard();
                discard();
            }
            return InteractionResult.SUCCESS;
        }

        /**
         * Ignoring every move keeps the totem fixed in place, unaffected by gravity or pushing.
         */
        @Override
        public void move(MoverType mover, Vec3 movement) {}

        /**
         * Being pickable lets the player's crosshair target the totem so interact can run.
         */
        @Override
        public boolean isPickable() { return true; }

        @Override
        public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
            // Falling out of the world is the only damage that removes a totem; every other source
            // returns false and leaves it unharmed.
            if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
                discard();
                return true;
            }
            return false;
        }

        @Override
        protected void addAdditionalSaveData(ValueOutput output) {
            // A null owner or draw is not written, and reading it back as an empty string restores
            // null.
            if (owner != null) output.putString("Owner", owner.toString());
            if (draw != null) output.putString("Draw", draw.toString());
            output.putBoolean("Prize", prize);
        }

        @Override
        protected void readAdditionalSaveData(ValueInput input) {
            String ownerId = input.getStringOr("Owner", "");
            String drawId = input.getStringOr("Draw", "");
            owner = ownerId.isEmpty() ? null : UUID.fromString(ownerId);
            draw = drawId.isEmpty() ? null : UUID.fromString(drawId);
            // A save without Prize loads as a losing totem.
            prize = input.getBooleanOr("Prize", false);
        }
    }

    private AoaLottoTotem() {}
}

/*
 * Keeps a dead player's remaining drops in a grave. On a player's death without keepInventory the
 * drops (and a worn backpack) go into a Record stored in saved data and a grave block marks the
 * spot; soulbound items are left in the drops. The spot is the death position, raised to the first
 * free block (out of lava), or the level's spawn for deaths outside the world's height. Only the
 * owner claims a grave: an empty-hand click moves what fits into the inventory, a partial claim
 * keeps the rest, and the last item removes the record and the block. A filled grave cannot be
 * broken, not even in creative.
 */
package hu.belnevik.hexxit26;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.torretec.forgeweave.modifier.ForgeweaveModifiers;
import dev.torretec.forgeweave.modifier.ModifierEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.RegistryObject;

public final class Graves {
    public static final RegistryObject<Block> BLOCK = Hexxit26.BLOCKS.register("grave",
            () -> new GraveBlock(BlockBehaviour.Properties.of().setId(Hexxit26.BLOCKS.key("grave")).strength(-1.0F, 3600000.0F)));
    private static final Identifier SOULBOUND = Identifier.fromNamespaceAndPath("forgeweave", "soulbound");

    /** UUIDs as strings, so they can key a map. */
    public static final Codec<UUID> UUID_CODEC = Codec.STRING.comapFlatMap(text -> {
        try {
            return DataResult.success(UUID.fromString(text));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Not a UUID: " + text);
        }
    }, UUID::toString);

    public record Record(UUID id, UUID owner, String ownerName, GlobalPos location, List<ItemStack> items, long time) {
        /** Stacks already claimed (now empty) are not written. */
        static final Codec<Record> CODEC = RecordCodecBuilder.create(b -> b.group(
                UUID_CODEC.fieldOf("id").forGetter(Record::id),
                UUID_CODEC.fieldOf("owner").forGetter(Record::owner),
                Codec.STRING.fieldOf("owner_name").forGetter(Record::ownerName),
                GlobalPos.CODEC.fieldOf("location").forGetter(Record::location),
                ItemStack.CODEC.listOf().fieldOf("items").forGetter(r -> r.items().stream().filter(s -> !s.isEmpty()).toList()),
                Codec.LONG.fieldOf("time").forGetter(Record::time)
        ).apply(b, Record::new));

        /** Items still in the grave. */
        public int count() {
            return items.stream().mapToInt(ItemStack::getCount).sum();
        }
    }

    public static final class Store extends SavedData {
        public static final Codec<Store> CODEC = Codec.unboundedMap(UUID_CODEC, Record.CODEC)
                .fieldOf("graves").xmap(Store::new, s -> Map.copyOf(s.entries)).codec();
        public final Map<UUID, Record> entries = new LinkedHashMap<>();

        public Store() {
        }

        Store(Map<UUID, Record> values) {
            entries.putAll(values);
        }

        public List<Record> owned(UUID owner) {
            return entries.values().stream().filter(r -> r.owner().equals(owner)).toList();
        }
    }

    public static final SavedDataType<Store> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath(Hexxit26.ID, "graves"), Store::new, Store.CODEC, null);

    public static Store store(MinecraftServer server) {
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    /** Writes the saved data to disk now. */
    public static void persist(MinecraftServer server) {
        server.getDataStorage().saveAndJoin();
    }

    public static void register() {
        // Lowest priority, so the grave takes what other mods leave in the drops.
        LivingDropsEvent.BUS.addListener((byte) -127, Graves::died);
        BlockEvent.BreakEvent.BUS.addListener((BlockEvent.BreakEvent event) -> event.getState().is(BLOCK.get())
                && event.getLevel() instanceof ServerLevel level && find(level, event.getPos()).isPresent());
    }

    private static void died(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.level().getGameRules().get(GameRules.KEEP_INVENTORY)) return;
        List<ItemEntity> taken = new ArrayList<>();
        for (Iterator<ItemEntity> drops = event.getDrops().iterator(); drops.hasNext(); ) {
            ItemEntity drop = drops.next();
            ModifierEntry soulbound = ForgeweaveModifiers.entry(drop.getItem(), SOULBOUND);
            if (soulbound != null && soulbound.level() > 0) continue;
            taken.add(drop);
            drops.remove();
        }
        ItemStack worn = BackpackWear.get(player);
        if (worn.getItem() instanceof Hexxit26.BagItem) {
            taken.add(new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), worn.copy()));
            player.setItemSlot(EquipmentSlot.BODY, ItemStack.EMPTY);
        }
        capture(player, taken);
    }

    /** Moves the drops into a new grave near the player and empties the list; null when nothing was dropped. */
    public static Record capture(ServerPlayer player, List<ItemEntity> drops) {
        List<ItemStack> items = new ArrayList<>();
        for (ItemEntity drop : drops) {
            if (!drop.getItem().isEmpty()) items.add(drop.getItem().copy());
            drop.discard();
        }
        drops.clear();
        if (items.isEmpty()) return null;
        ServerLevel level = player.level();
        BlockPos pos = spot(level, player.blockPosition());
        level.setBlock(pos, BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
        Record record = new Record(UUID.randomUUID(), player.getUUID(), player.getName().getString(),
                GlobalPos.of(level.dimension(), pos), items, System.currentTimeMillis());
        Store store = store(level.getServer());
        store.entries.put(record.id(), record);
        store.setDirty();
        return record;
    }

    /** The first free block at or above the death position; the level's spawn for deaths outside its height. */
    private static BlockPos spot(ServerLevel level, BlockPos death) {
        BlockPos start = death.getY() < level.getMinY() || death.getY() > level.getMaxY()
                ? level.getRespawnData().pos() : death;
        for (BlockPos pos = start; pos.getY() <= level.getMaxY(); pos = pos.above()) {
            if (level.getBlockState(pos).isAir()) return pos;
        }
        return start;
    }

    /** Gives the owner what fits from the grave; returns how many items moved. */
    public static int claim(Player player, Record record) {
        if (!(player.level() instanceof ServerLevel level) || !player.getUUID().equals(record.owner())) return 0;
        Store store = store(level.getServer());
        if (!store.entries.containsKey(record.id())) return 0;
        int moved = 0;
        for (ItemStack stack : record.items()) {
            if (stack.isEmpty()) continue;
            int before = stack.getCount();
            player.getInventory().add(stack);
            moved += before - stack.getCount();
        }
        if (record.count() == 0) {
            store.entries.remove(record.id());
            ServerLevel graveLevel = level.getServer().getLevel(record.location().dimension());
            BlockPos pos = record.location().pos();
            if (graveLevel != null && graveLevel.getBlockState(pos).is(BLOCK.get())) graveLevel.removeBlock(pos, false);
        }
        if (moved > 0) store.setDirty();
        return moved;
    }

    private static Optional<Record> find(ServerLevel level, BlockPos pos) {
        GlobalPos at = GlobalPos.of(level.dimension(), pos);
        return store(level.getServer()).entries.values().stream().filter(r -> r.location().equals(at)).findFirst();
    }

    static final class GraveBlock extends Block {
        GraveBlock(Properties properties) {
            super(properties);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                                   BlockHitResult hit) {
            if (level instanceof ServerLevel server) {
                Optional<Record> grave = find(server, pos);
                if (grave.isEmpty() || !grave.get().owner().equals(player.getUUID())) return InteractionResult.FAIL;
                claim(player, grave.get());
            }
            return InteractionResult.SUCCESS;
        }
    }

    private Graves() {}
}

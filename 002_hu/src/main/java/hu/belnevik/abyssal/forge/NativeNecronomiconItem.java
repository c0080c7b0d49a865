/*
 * Necronomicon book item that opens its generated guide on a normal use. When used while sneaking
 * on a block, it starts an altar offering or tries to build a ritual or place of power. Its tier
 * and energy capacity come from the NativeEnergyRules.Book rule it is built with, and its stored
 * energy is kept on the stack through NativePotentialEnergy.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.energy.IEnergyTransporterItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class NativeNecronomiconItem extends Item implements IEnergyTransporterItem {

    private final NativeEnergyRules.Book rule;

    public NativeNecronomiconItem(Properties properties, NativeEnergyRules.Book rule) {
        // The stack size is forced to 1 whatever properties the caller passes.
        super(properties.stacksTo(1));
        this.rule = rule;
    }

    public int getBookType() {
        return rule.type();
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Sneaking uses do nothing here; the sneak actions live in useOn.
        if (player.isShiftKeyDown()) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            final ItemStack book = player.getItemInHand(hand);
            // The content is rebuilt on every open, so the overview page shows the current energy,
            // and broadcastChanges sends the updated stack to the client before the book screen
            // opens.
            book.set(DataComponents.WRITTEN_BOOK_CONTENT, NativeNecronomiconGuide.contents(book, this));
            player.containerMenu.broadcastChanges();
            player.openItemGui(book, hand);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        final Player player = context.getPlayer();
        // Only sneaking players act on blocks; a use with no player passes.
        if (player == null || !player.isShiftKeyDown()) return InteractionResult.PASS;
        if (context.getLevel() instanceof ServerLevel level) {
            if (level.getBlockState(context.getClickedPos()).is(NativeAbyssalPort.ALTAR.get())
                && level.getBlockEntity(context.getClickedPos()) instanceof NativeOfferingEntity altar) {
                // Only a server player can start the offering, but clicking the altar counts as
                // handled either way.
                if (player instanceof ServerPlayer server) altar.start(server, context.getItemInHand());
                return InteractionResult.SUCCESS;
            }
            // The || short-circuits, so a place of power is only formed when no ritual structure
            // was assembled.
            return NativeRitualGeometry.assemble(level, context.getClickedPos(), getBookType())
                || NativeBasicPlaceOfPower.form(level, context.getClickedPos())
                ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        // On the client nothing is changed: the same three cases are checked with read-only tests
        // so the predicted result matches the server, though the altar check here does not look at
        // the block entity.
        return context.getLevel().getBlockState(context.getClickedPos()).is(NativeAbyssalPort.ALTAR.get())
            || NativeRitualGeometry.assemblableBase(context.getLevel(), context.getClickedPos(), getBookType())
            || NativeBasicPlaceOfPower.valid(context.getLevel(), context.getClickedPos(), false)
            ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    @Override public float getContainedEnergy(ItemStack stack) { return NativePotentialEnergy.get(stack); }
    @Override public int getMaxEnergy(ItemStack stack) { return rule.capacity(); }
    @Override public void addEnergy(ItemStack stack, float energy) { NativePotentialEnergy.add(this, stack, energy); }
    @Override public float consumeEnergy(ItemStack stack, float energy) { return NativePotentialEnergy.consume(stack, energy); }
    /**
     * A book accepts energy while it is below its capacity and can give energy while it holds any;
     * the external variants follow the same rules.
     */
    @Override public boolean canAcceptPE(ItemStack stack) { return getContainedEnergy(stack) < getMaxEnergy(stack); }
    @Override public boolean canTransferPE(ItemStack stack) { return getContainedEnergy(stack) > 0; }
    @Override public boolean canAcceptPEExternally(ItemStack stack) { return canAcceptPE(stack); }
    @Override public boolean canTransferPEExternally(ItemStack stack) { return canTransferPE(stack); }
}

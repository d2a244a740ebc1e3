// Stand-in for Minecraft's BlockStateParser (the game is not served here): reads "ns:id[key=value,...]".
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockStateParser {
    private static final Pattern STATE = Pattern.compile("([^\\[\\]]+)(?:\\[(.*)])?");
    private static final Pattern PROPERTY = Pattern.compile("([a-z0-9_]+)=([a-z0-9_]+)");

    public record BlockResult(BlockState blockState) {
    }

    /**
     * The allowNbt argument is ignored and no NBT is read, unlike Minecraft's parser, which reads
     * NBT when allowNbt is true.
     */
    public static BlockResult parseForBlock(Registry<Block> blocks, String text, boolean allowNbt) throws CommandSyntaxException {
        Matcher m = STATE.matcher(text);
        Identifier id = m.matches() ? Identifier.tryParse(m.group(1)) : null;
        Block block = id == null ? null : blocks.getValue(id);
        if (block == null) {
            throw new CommandSyntaxException("Unknown block type: " + text);
        }
        Map<String, String> properties = new LinkedHashMap<>();
        if (m.group(2) != null && !m.group(2).isEmpty()) {
            for (String p : m.group(2).split(",", -1)) {
                Matcher pm = PROPERTY.matcher(p);
                if (!pm.matches() || properties.put(pm.group(1), pm.group(2)) != null) {
                    throw new CommandSyntaxException("Malformed block properties: " + text);
                }
            }
        }
        return new BlockResult(block.stateWith(properties));
    }

    private BlockStateParser() {
    }
}

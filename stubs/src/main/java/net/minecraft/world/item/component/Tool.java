/*
 * Holds rules that are checked in list order: the first rule that lists the block and sets a speed
 * or drop verdict decides. Otherwise the default speed applies, or not correct for drops. Unlike
 * Minecraft, whose rules take a block tag or a set of blocks, a rule here holds only a list of
 * blocks.
 */
package net.minecraft.world.item.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import com.mojang.serialization.MapLike;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's tool component: rules naming blocks with a mining speed and whether the
 * tool is correct for their drops, a default speed, and the wear per mined block.
 */
public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock) {
    public static final Codec<Tool> CODEC = Codec.of(new Encoder<>() {
        @Override
        public <T> DataResult<T> encode(Tool tool, DynamicOps<T> ops, T prefix) {
            List<T> rules = new ArrayList<>();
            for (Rule rule : tool.rules) {
                Map<T, T> out = new LinkedHashMap<>();
                out.put(ops.createString("blocks"), ops.createList(rule.blocks.stream()
                        .map(block -> ops.createString(String.valueOf(BuiltInRegistries.BLOCK.getKey(block))))));
                rule.speed.ifPresent(speed -> out.put(ops.createString("speed"), ops.createFloat(speed)));
                rule.correctForDrops.ifPresent(correct -> out.put(ops.createString("correct_for_drops"), ops.createBoolean(correct)));
                rules.add(ops.createMap(out));
            }
            return DataResult.success(ops.createMap(Map.of(
                    ops.createString("rules"), ops.createList(rules.stream()),
                    ops.createString("default_mining_speed"), ops.createFloat(tool.defaultMiningSpeed),
                    ops.createString("damage_per_block"), ops.createInt(tool.damagePerBlock))));
        }
    }, new Decoder<>() {
        @Override
        public <T> DataResult<Pair<Tool, T>> decode(DynamicOps<T> ops, T input) {
            MapLike<T> map = ops.getMap(input).result().orElse(null);
            if (map == null) {
                return DataResult.error(() -> "Not a map: " + input);
            }
            List<Rule> rules = new ArrayList<>();
            for (T entry : ops.get(input, "rules").flatMap(ops::getStream).result().map(s -> s.toList()).orElse(List.of())) {
                List<Block> blocks = new ArrayList<>();
                // Only a list of block ids is read here. Unlike Minecraft, which also takes a
                // single id or a #tag, either of those fails the stream read and leaves the rule
                // with no blocks and no error.
                for (T id : ops.get(entry, "blocks").flatMap(ops::getStream).result().map(s -> s.toList()).orElse(List.of())) {
                    Identifier key = Identifier.tryParse(ops.getStringValue(id).result().orElse(""));
                    Block block = key == null ? null : BuiltInRegistries.BLOCK.getValue(key);
                    if (block == null) {
                        return DataResult.error(() -> "Unknown block " + id);
                    }
                    blocks.add(block);
                }
                rules.add(new Rule(blocks,
                        ops.get(entry, "speed").flatMap(ops::getNumberValue).result().map(Number::floatValue),
                        ops.get(entry, "correct_for_drops").flatMap(ops::getBooleanValue).result()));
            }
            float speed = ops.get(input, "default_mining_speed").flatMap(ops::getNumberValue).result().map(Number::floatValue).orElse(1.0F);
            int damage = ops.get(input, "damage_per_block").flatMap(ops::getNumberValue).result().map(Number::intValue).orElse(1);
            return DataResult.success(Pair.of(new Tool(List.copyOf(rules), speed, damage), ops.empty()));
        }
    });

    public float getMiningSpeed(BlockState state) {
        for (Rule rule : rules) {
            if (rule.speed.isPresent() && rule.blocks.contains(state.getBlock())) {
                return rule.speed.get();
            }
        }
        return defaultMiningSpeed;
    }

    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules) {
            if (rule.correctForDrops.isPresent() && rule.blocks.contains(state.getBlock())) {
                return rule.correctForDrops.get();
            }
        }
        return false;
    }

    /** The blocks a rule applies to, with the speed and drop verdict it sets for them. */
    public record Rule(List<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        public static Rule minesAndDrops(List<Block> blocks, float speed) {
            return new Rule(List.copyOf(blocks), Optional.of(speed), Optional.of(true));
        }
    }
}

package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

/** Stand-in for Brigadier's tree root. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public Object parse(StringReader reader) {
        return null;
    }
}

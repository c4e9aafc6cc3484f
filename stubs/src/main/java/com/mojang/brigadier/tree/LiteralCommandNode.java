/** Stand-in for Brigadier's LiteralCommandNode: one word of a command, its command and the words after it. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.LinkedHashMap;
import java.util.Map;

public class LiteralCommandNode<S> {
    private final String literal;
    private Command<S> command;
    private final Map<String, LiteralCommandNode<S>> children = new LinkedHashMap<>();

    public LiteralCommandNode(String literal, Command<S> command) {
        this.literal = literal;
        this.command = command;
    }

    public Command<S> getCommand() {
        return command;
    }

    public LiteralCommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /** Adds the node, merging it into an existing child of the same name as Brigadier does. */
    public void addChild(LiteralCommandNode<S> node) {
        LiteralCommandNode<S> existing = children.putIfAbsent(node.literal, node);
        if (existing != null) {
            if (node.command != null) {
                existing.command = node.command;
            }
            node.children.values().forEach(existing::addChild);
        }
    }
}

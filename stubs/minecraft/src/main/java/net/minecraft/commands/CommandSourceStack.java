// Stand-in for Minecraft's CommandSourceStack (the game is not served here): where server command output goes.
package net.minecraft.commands;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public record CommandSourceStack(boolean silent) {
    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(true);
    }

    public void sendSuccess(Component message) {
        if (!silent) {
            Minecraft.getInstance().gui.addChatMessage(message);
        }
    }

    /**
     * Sent even when the stack is silent, unlike the game.
     */
    public void sendFailure(Component message) {
        Minecraft.getInstance().gui.addChatMessage(message);
    }
}

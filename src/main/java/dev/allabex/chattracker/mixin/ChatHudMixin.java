/*
 * Injects at the head of class_338's method_1812, so ChatTrackerClient.onChatMessage sees each
 * added line before the method body runs. The callback is never cancelled, so the line is still
 * added.
 */
package dev.allabex.chattracker.mixin;

import dev.allabex.chattracker.ChatTrackerClient;

import net.minecraft.class_2561;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands every line the chat HUD adds to ChatTrackerClient.onChatMessage.
 */
@Mixin(class_338.class)
public class ChatHudMixin {
    @Inject(method = "method_1812(Lnet/minecraft/class_2561;)V", at = @At("HEAD"))
    private void chattracker$onAddMessage(class_2561 message, CallbackInfo ci) {
        ChatTrackerClient.onChatMessage(message);
    }
}

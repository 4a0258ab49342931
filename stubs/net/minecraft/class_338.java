// Stand-in for Minecraft's ChatHud (class_338): the chat mixin's target. This stand-in applies no mixins.
package net.minecraft;

/**
 * Adds nothing; the game's addMessage shows the message in chat.
 */
public class class_338 {
    /** addMessage */
    public void method_1812(class_2561 message) {
    }
}

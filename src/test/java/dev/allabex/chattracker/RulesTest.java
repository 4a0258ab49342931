/*
 * Unit checks of MessageTypeClassifier's text rules and of FormattingCodeParser. The parser turns
 * section-sign codes into a parent text whose siblings are the styled segments.
 */
package dev.allabex.chattracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.allabex.chattracker.data.MessageType;
import dev.allabex.chattracker.util.FormattingCodeParser;
import dev.allabex.chattracker.util.MessageTypeClassifier;

import java.util.List;

import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import org.junit.jupiter.api.Test;

class RulesTest {

    @Test
    void classifiesWhispersPlayerChatAndSystemLines() {
        for (String whisper : List.of("Steve whispers to you: hi", "[Steve -> me] hi", "From Steve: hi", "[PM] Steve: hi")) {
            assertEquals(MessageType.WHISPER, MessageTypeClassifier.classify(whisper), whisper);
        }
        assertEquals(MessageType.PLAYER, MessageTypeClassifier.classify("<Steve> hi"));
        // Unlike '[PM] Steve: hi', '[Admin] restart soon' stays player chat.
        assertEquals(MessageType.PLAYER, MessageTypeClassifier.classify("[Admin] restart soon"));
        assertEquals(MessageType.SYSTEM, MessageTypeClassifier.classify("Steve joined the game"));
        // Blank text falls to SYSTEM.
        assertEquals(MessageType.SYSTEM, MessageTypeClassifier.classify("   "));
    }

    private static List<class_5250> segments(String text) {
        // Each sibling is cast to class_5250 to reach its style. Text without codes has no
        // siblings, so it gives an empty list.
        return FormattingCodeParser.parse(text).getSiblings().stream().map(part -> (class_5250) part).toList();
    }

    @Test
    void parsesFormattingCodesIntoStyledSegments() {
        class_5250 plain = FormattingCodeParser.parse("plain text");
        assertEquals("plain text", plain.getString());
        assertTrue(plain.getSiblings().isEmpty());

        List<class_5250> colourThenBold = segments("\u00a7aGreen \u00a7lbold");
        assertEquals("Green bold", colourThenBold.get(0).getString() + colourThenBold.get(1).getString());
        class_2583 green = class_2583.field_24360.method_27703(class_5251.method_27717(0x55FF55));
        assertEquals(green, colourThenBold.get(0).getStyle());
        // A format code after a colour keeps the colour, so the second segment is green and bold.
        assertEquals(green.method_10982(true), colourThenBold.get(1).getStyle());

        List<class_5250> reset = segments("\u00a7l\u00a7obold\u00a7rplain");
        // §r clears both bold and italic, back to the empty style field_24360.
        assertEquals(class_2583.field_24360, reset.get(1).getStyle());

        // §x followed by six digit codes sets colour 0x123456 and drops the bold set before it,
        // since the expected style has the colour alone.
        List<class_5250> hex = segments("\u00a7lx\u00a7x\u00a71\u00a72\u00a73\u00a74\u00a75\u00a76hex");
        assertEquals("hex", hex.get(1).getString());
        assertEquals(class_2583.field_24360.method_27703(class_5251.method_27717(0x123456)), hex.get(1).getStyle());

        // A §x run cut short is not a colour. §x stays as text, §1 to §5 are read as ordinary
        // codes and vanish, and the unknown §z stays.
        assertEquals("\u00a7x\u00a7zab", FormattingCodeParser.parse("\u00a7x\u00a71\u00a72\u00a73\u00a74\u00a75\u00a7zab").getString());
        assertEquals("a\u00a7qb", FormattingCodeParser.parse("a\u00a7qb").getString());
        // A trailing section sign with nothing after it stays in the text.
        assertEquals("end\u00a7", FormattingCodeParser.parse("\u00a7aend\u00a7").getString());
    }
}

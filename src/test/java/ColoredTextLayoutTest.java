/*
 * Checks where ColoredTextLayout breaks its lines, counting them from the text height it reports,
 * on a device started by Emulator.device with the small plain proportional font.
 */
import javax.microedition.lcdui.Font;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ColoredTextLayoutTest {

    static Font font;

    @BeforeAll
    static void device() {
        Emulator.device();
        font = Font.getFont(64, 0, 8);
    }

    static int lines(ColoredTextLayout layout) {
        // Assumes n lines take n font heights with 2 pixels between them: with a 12-pixel font, 3
        // lines are 40 high and (40 + 2) / 14 = 3, while a height of 0 gives 0.
        return (layout.getTextHeight() + 2) / (font.getHeight() + 2);
    }

    @Test
    void linesBreakAtNewLineMarksAndAtTheWidth() {
        ColoredTextLayout layout = new ColoredTextLayout();
        layout.setFont(font);
        layout.setSize(100, 1000);

        layout.setText("a%n%b%n%c");
        assertEquals(3, lines(layout));
        layout.setText("a%n%");
        assertEquals(1, lines(layout), "a closing mark adds no line");
        layout.setText("");
        assertEquals(0, lines(layout), "an empty text has none");

        // 96 pixels a line: a character that would pass them starts the next line
        int perLine = 96 / font.charWidth('字');
        layout.setText("字".repeat(perLine * 2 + 1));
        assertEquals(3, lines(layout));
        layout.setText("字".repeat(perLine * 2));
        assertEquals(2, lines(layout));
    }
}

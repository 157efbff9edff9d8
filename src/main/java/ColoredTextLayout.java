import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lays out text with % markup into lines and pages that fit the set size, and draws it in colored
 * runs. setText resolves color tags and %kN% keys once; %n% and %p% stay in the text for the
 * layout.
 */
public class ColoredTextLayout
{
    private final int initialStackSize = 5;
    private StringBuffer text;
    private  String lineText;
    private  char currentChar;
    private  int textLength;
    private  int width;
    private int height;
    private  Font font;
    private int maxLines;          //Maximum number of text lines that fit within the height of the layout (one page)
    private int maxLineWidth;      //The maximum width of a line
    private int lineCount;
    private   int[] lineStarts;     //Cumulative line counts at the start of each page
    private  int[] segmentBounds;   //An array with the start and end indexi's of lines in the string
    private int lineWidth;
    private int tagLength;
    private int tagValue;
    private int pos;
    private int segmentLines;
    private int cumulativeLines;
    private int segmentIndex;
    private int lineIndex;
    private int defaultColor;
    private  int currentColor;
    private  String[] tagValues;
    private   int[] colors;
    private int colorCount;
    private int colorIndex;
    private  int[] colorStack;
    private  int[] colorPositions;
    private int spareInt;
    private   int linesToDraw;
    private   int[] spareInts;
    private   String[] spareStrings;
    private int xOffset;
    private  int segmentStart;
    private  int segmentEnd;
    private   int segmentLength;
    private  char[] spareChars;

    public ColoredTextLayout() {
        // The font must be set before setSize, because updateLayout reads its height. Text is
        // still null here, so no layout runs yet.
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, 8);
        setSize(24, 22);
        defaultColor = 0xFFFFFF;
        colors = new int[2];
        colors[0] = 0xFF0000;
        colors[1] = 0xFF0000;
        resetColors();
    }

    //Release the resources associated with the ColoredTextLayout
    public void release() {
    	// After this, drawing needs a new setText. Size and font changes skip the layout while
    	// text is null.
    	text = null;
    	lineStarts = null;
    	segmentBounds = null;
    }
    
    // Method to update the layout when properties change
    private void updateLayout() {
        // Two pixels of margin on each side, matching the fx + 2 used when drawing.
        maxLineWidth = width - 4;
        // Each line takes the font height plus a 2 pixel gap, except the last. With height 22 and
        // an 8 pixel font, (22 + 2) / 10 = 2 lines per page.
        maxLines = (height + 2) / (font.getHeight() + 2);
        if (text != null) layoutLines();
    }
    
    /**
     * Ends the current line. segmentBounds holds inclusive start and end indices in pairs, line k
     * at 2k and 2k+1. With b = 1, a three-character tag at pos is skipped: the line ends at pos -
     * 1 and the next starts at pos + 3. With b = 0, the line ends at pos and the next starts at
     * pos + 1. A full page stores its cumulative line count in lineStarts.
     */
    private void addBreak(int b) {
        segmentLines++;
        lineWidth = 0;
        segmentBounds[++segmentIndex] = pos - b;
        segmentBounds[++segmentIndex] = pos + 1 + (b << 1);
        if (segmentLines == maxLines) {
            lineCount++;
            cumulativeLines += segmentLines;
            lineStarts[++lineIndex] = cumulativeLines;
            segmentLines = 0;
        }
    }

    public void setText(String newText) {
        // parseTags edits the buffer, so textLength is read only after it.
        text = new StringBuffer(newText);
        parseTags();
        textLength = text.length();
        layoutLines();
    }

    public void setDefaultColor(int color) {
        this.defaultColor = color;
    }

    /**
     * Grows the array to index + 1 and keeps earlier values. A value only takes effect at the next
     * setText.
     */
    public void setTagValue(int index, String value) {
        if (this.tagValues == null) {
            this.tagValues = new String[index + 1];
        } else if (index >= this.tagValues.length) {
            String[] newValues = new String[index + 1];
            System.arraycopy(this.tagValues, 0, newValues, 0, this.tagValues.length);
            this.tagValues = newValues;
            newValues = null;
        }
        this.tagValues[index] = value;
    }

    //Reset the color parsing state
    private void resetColors() {
        // Slot 0 is the base entry: the default color (-1) from position 0, so drawing always has
        // an entry to start from.
        colorCount = 1;
        colorStack = new int[initialStackSize];
        colorPositions = new int[initialStackSize];
        for (int i=initialStackSize-1; i>=0; i--) {
            if (i == 0) {
                colorStack[i] = -1;
                colorPositions[i] = 0; 
            }
            else {
                colorStack[i] = -1;
                colorPositions[i] = -1;      //Unused entries are marked with -1
            }
        }
        colorIndex = 0;
    }

     //Parse the color tags from the string
    private void parseTags() {
        resetColors();
        pos = 0;
        while (pos < text.length()) {
            if (text.charAt(pos) == '%') {          //All markup starts with % sign.
                // Needs at least four characters from pos. pos is not advanced after a
                // replacement, so the inserted text is scanned for markup as well.
                if (pos < text.length()-3 && text.charAt(pos+1) == 'k') {    //Do key replacement. Format is %kN% where N is the number of the key to replace with
                    tagLength = 2;
                    parseTagNumber();
                    if (tagValues != null && tagValue >= 0 && tagValue < tagValues.length && pos + tagLength < text.length() && text.charAt(pos+tagLength) == '%') {
                        text.delete(pos, pos+tagLength+1);                      //Remove the entire %kN% sequence from the string
                        text.insert(pos, tagValues[tagValue]);                  //Add in the replacement text in its place
                    }
                    else {
                        pos++;              //If it didn't parse, then just proceed.
                    }
                }
                else if (pos < text.length()-2 && text.charAt(pos+1) == 'c') {      //Do indexed color change. Format is %cN% where N is the number of the color.
                    // Color tags are removed, so colorPositions index the stripped text at the
                    // first character of each run.
                    if (text.charAt(pos+2) == '%') {    //Reset color sequence is %c%
                        pushColor(-1, pos);             //Switch back to the default color here
                        text.delete(pos, pos+3);
                    }
                    else {
                        tagLength = 2;
                        parseTagNumber();
                        if (tagValue >= 0 && tagValue < colors.length && pos + tagLength < text.length() && text.charAt(pos + tagLength) == '%') {
                            pushColor(colors[tagValue], pos);
                            text.delete(pos, pos+tagLength+1);
                        }
                        else {
                            pos++;          //If it didn't parse, then just proceed.
                        }
                    }
                }
                else {
                    pos++;
                }
            }
            else {
                pos++;
            }
        }
    }

    /**
     * Records a color change. Here colorIndex is a color value, or -1 for the default. Entries
     * stay in text order and are never removed. A change equal to the last entry is dropped. When
     * full, both arrays grow by initialStackSize, with new slots set to -1.
     */
    private void pushColor(int colorIndex, int colorPosition) {
        if (colorCount>0 && colorStack[colorCount-1]==colorIndex) return;       //Don't push a color if it's the same as the one immediately on the stack.
        if (colorCount == colorStack.length) {
            spareInts = colorStack;
            colorStack = new int[spareInts.length + initialStackSize];
            for (spareInt = colorStack.length-1; spareInt >= 0; spareInt--) {
                if (spareInt >= spareInts.length) colorStack[spareInt] = -1; else colorStack[spareInt] = spareInts[spareInt];
            }
            spareInts = colorPositions;
            colorPositions = new int[spareInts.length + initialStackSize];
            for (spareInt = colorPositions.length-1; spareInt >= 0; spareInt--) {
                if (spareInt >= spareInts.length) colorPositions[spareInt] = -1; else colorPositions[spareInt] = spareInts[spareInt];
            }
        }
        colorStack[colorCount] = colorIndex;
        colorPositions[colorCount] = colorPosition;
        colorCount++;
    }

    //Splits the text into lines and pages; runs again whenever the text or the size of the layout changes.
    private void layoutLines() {
        boolean breakFound = false;
        lineStarts = new int[textLength+2];
        segmentBounds = new int[(textLength+1)<<1];
        segmentLines = 0;
        cumulativeLines = 0;
        lineIndex = 0;
        segmentIndex = 0;
        lineStarts[lineIndex] = 0;
        segmentBounds[segmentIndex] = 0;
        lineCount = 0;
        pos = 0;
        tagLength = 0;
        tagValue = 0;
        lineWidth = 0;
        while (pos < textLength) {
            currentChar = text.charAt(pos);
            if (currentChar == '%') {
                // A %n% or %p% that ends the text stops the loop, so no empty trailing line or
                // page is made. A '%' followed by anything else falls through and is measured as
                // an ordinary character.
                if (pos<textLength-2 && text.charAt(pos+1) == 'n') {        // Add a new line to the layout.
                    if (text.charAt(pos+2)=='%' && pos != textLength-3) {   // Check to make sure the string doesn't end in "%n%", if it does, then skip it.
                        addBreak(1);
                        pos += 3;
                        breakFound = true;
                    }
                    else if (text.charAt(pos+2)=='%') break;
                }
                else if (pos<textLength-2 && text.charAt(pos+1) == 'p' && text.charAt(pos+2)=='%') {        // Add a new page to the layout.
                    if (pos != textLength-3) {  //Check to make sure the string doesn't end in "%p%", if it does, then skip it.
                        // %p% closes the current line and the page at once, whatever maxLines is.
                        segmentLines++;
                        lineWidth = 0;
                        segmentBounds[++segmentIndex] = pos-1;
                        pos += 3;
                        segmentBounds[++segmentIndex] = pos;
                        lineCount++;
                        cumulativeLines += segmentLines;
                        lineStarts[++lineIndex] = cumulativeLines;
                        segmentLines = 0;
                        breakFound = true;
                    }
                    else break;
                }
            }
            if (!breakFound) {
                lineWidth += font.charWidth(currentChar);
                // Reaching the width exactly keeps the character on this line. Exceeding it steps
                // back one; after addBreak and pos++, that character is measured again as the
                // first of the next line.
                if (lineWidth >= maxLineWidth) {
                    if (lineWidth > maxLineWidth) {
                        pos--;                  //Only break on the prior character if the character exceeded the maximum position, and not if it merely reached it.
                    }
                    addBreak(0);
                }
                pos++;
            }
            else breakFound = false;
        }
        // Closes an unfinished last line and page. The + 1 counts that line, which addBreak did
        // not. pos - 1 is the last character before the end, or before a trailing %n% or %p%.
        if (segmentLines != 0 || lineWidth != 0) {
            lineCount++;
            cumulativeLines += segmentLines + 1;
            segmentBounds[++segmentIndex] = pos-1;
            lineStarts[++lineIndex] = cumulativeLines;
        }
    }

    private void parseTagNumber() {
        //Loop through all of the numeric characters present.
        if (pos + tagLength<text.length() && Character.isDigit(text.charAt(pos+tagLength))) {
            tagValue = 0;
            while(pos + tagLength<text.length() && Character.isDigit(text.charAt(pos+tagLength))) {
                tagValue = (tagValue*10) + Character.digit(text.charAt(pos+tagLength), 10);
                tagLength++;
            }
        }
        else tagValue = -1;
    }

    //Set the font used for layouts.
    public void setFont(Font newFont) {
        if (this.font == newFont) return;
        this.font = newFont;
        updateLayout();
    }

    //Set the available room for layouts.
    public void setSize(int width, int height) {
        if (this.width == width && this.height == height) return;
        this.width = width;
        this.height = height;
        updateLayout();
    }

    /**
     * lineCount grows once per finished page, so this reports at least 1 even for empty text.
     */
    public int getLineCount() {
        return Math.max(1,lineCount);
    }

    //Draw colorized text.
    //A non-negative page draws that page centered vertically in the layout,
    //  a negative page draws the whole text from the upper left corner.
    public void drawPage(Graphics g, int fx, int fy, int page) {
        g.setFont(font);
        if (page >= 0) {       //Page parameter is non-negative, print one page.
            colorIndex = colorCount-1;
            while (colorIndex>=0 && colorPositions[colorIndex] > segmentBounds[lineStarts[page]<<1]) colorIndex--;
            linesToDraw = lineStarts[page+1] - lineStarts[page];
        }
        else {      //Page parameter is negative, print the entire buffer.
            colorIndex = 0;
            linesToDraw = cumulativeLines;
        }
        if (colorStack[colorIndex] != -1) currentColor = colorStack[colorIndex]; else currentColor = defaultColor;
        g.setColor(currentColor);
        for (spareInt = 0; spareInt<linesToDraw; spareInt++) {
            xOffset = 0;
            if (page >= 0) {
                // + binds tighter than <<, so this index is (spareInt + lineStarts[page]) * 2, the
                // start of the line. The next line reads its end.
                segmentStart = segmentBounds[spareInt + lineStarts[page]<<1];
                segmentEnd = segmentBounds[(spareInt + lineStarts[page]<<1) + 1];
            }
            else {
                segmentStart = segmentBounds[spareInt<<1];
                segmentEnd = segmentBounds[(spareInt<<1) + 1];
            }
            // Moves to the next color change once it begins at or before segmentStart.
            if (colorIndex+1<colorCount && colorPositions[colorIndex+1]-1 < segmentStart) colorIndex++;
            // A change inside the line cuts this run short; otherwise the run goes through the
            // inclusive end.
            if (colorIndex+1<colorCount && colorPositions[colorIndex+1] <= segmentEnd) segmentLength = colorPositions[colorIndex+1] - segmentStart; else segmentLength = segmentEnd - segmentStart+1;
            while (true) {
                if (colorStack[colorIndex] != -1) {
                    if (currentColor != colorStack[colorIndex]) {
                        currentColor = colorStack[colorIndex];
                        g.setColor(currentColor);
                    }
                }
                else if (currentColor != defaultColor) {
                    currentColor = defaultColor;
                    g.setColor(currentColor);
                }
                lineText = text.toString().substring(segmentStart, segmentStart+segmentLength);
                // Anchor 20 is TOP | LEFT. The page is centered vertically: height 22 with one
                // line of an 8 pixel font puts it (22 - 10) / 2 = 6 pixels below fy.
                if (page >= 0) g.drawString(lineText, fx + 2 + xOffset, fy + ((height - (lineStarts[page+1] - lineStarts[page])*(font.getHeight() + 2))>>1) + (spareInt*(font.getHeight() + 2)), 20);
                else g.drawString(lineText, fx + 2 + xOffset, fy + (spareInt*(font.getHeight() + 2)), 20);
                // Characters remain after this run, so the rest is drawn to its right in the next
                // color.
                if (segmentEnd - segmentStart - segmentLength > 0) {
                    xOffset += font.stringWidth(lineText);
                    segmentStart += segmentLength;
                    if (colorIndex+1<colorCount && colorPositions[colorIndex+1]-1 < segmentStart) colorIndex++;
                    if (colorIndex+1<colorCount && colorPositions[colorIndex+1] <= segmentEnd) segmentLength = colorPositions[colorIndex+1] - segmentStart; else segmentLength = segmentEnd - segmentStart+1;
                }
                else break;
            }
        }
    }

    //Draw text in a color.
    //The String is colorized,
    //  but the text will align on the upper left corner of the layout.
    public void draw(Graphics g, int fx, int fy) {
        drawPage(g, fx, fy, -1);
    }

    public int getTextHeight() {
        // The last line has no trailing gap: 3 lines of an 8 pixel font give 3 * 10 - 2 = 28.
        return (cumulativeLines*(font.getHeight() + 2)) - 2;
    }
}

/*
 * Lays out the items of a CommonPage in page coordinates by moving a cursor left to right and top
 * to bottom, inside the page width less padding on each side. layout() passes each item to
 * layoutItem, which dispatches on the item's type to text wrapping or to the image, button,
 * input-box or typesetting handlers. All of these read and advance the shared cursorX, cursorY and
 * lineHeight, so items must be laid out in list order. Each handler writes positions onto its
 * element and updates contentHeight. layout finally stores contentHeight plus gap in the model's
 * gravity field.
 */
package com.jb.ggbook.parser;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.page.CommonPage;
import com.jb.ggbook.page.PageElement;
import com.jb.ggbook.richtext.element.ButtonElement;
import com.jb.ggbook.richtext.element.HyperlinkElement;
import com.jb.ggbook.richtext.element.ImageElement;
import com.jb.ggbook.richtext.element.InputboxElement;
import com.jb.ggbook.richtext.element.TextElement;
import com.jb.ggbook.richtext.element.TypesetElement;

import java.util.ArrayList;
import java.util.List;

public class TextLayout {

        private CommonPage model;
        private int padding; //内衬边距
        private int gap; //可滚动区域内两相邻Child之间的Y方向间距
        private int itemWidth; //一个空白单位的宽度
       
        /**
         * Copied from model.width once, at construction.
         */
        private int pageWidth;

        /**
         * Shared for measuring text; wrapText and layoutButton reset bold and size before each
         * measurement.
         */
        private Paint paint;

        private int cursorX = 0;//所占横向宽度
        private int cursorY = 0;//所占纵向高度
        /**
         * Height of the tallest item on the current line so far. A line break adds it plus gap to
         * cursorY and then resets it to 0.
         */
        private int lineHeight = 0;
        /**
         * Bottom of the laid-out content, taken as cursorY + lineHeight after each item.
         */
        private int contentHeight = 0;
        public TextLayout(CommonPage model, int gap, int itemWidth, int padding){
                this.model = model;
                this.gap = gap;
                this.itemWidth = itemWidth;
                this.padding = padding;

                // Layout starts at the left padding with cursorY at 0.
                this.cursorX = padding;
                pageWidth = model.width;

                paint = new Paint();
                paint.setTypeface(Typeface.DEFAULT);
                paint.setAntiAlias(true);
        }

        /**
         * Splits text into lines by measuring one character at a time. The first line gets only
         * the space left after cursorX, and every later line gets the full width between the
         * paddings. Each entry is an int[3] of start index, exclusive end index and pixel width.
         * Example with pageWidth 100, padding 10, cursorX 70, 10-pixel characters and 8
         * characters: the first line is {0,2,20} and the second is {2,8,60}.
         */
        private List wrapText(String text, boolean bold, int size) {
                if (null == text) {
                    return null;
                }

                int realPageWidth = this.pageWidth;
                int realPadding = this.padding;
                int realCursorX = this.cursorX;

                int nChars = text.length();
                int nEachLineCharCount = 0;
                int nCharIndex = 0;
                int nCharWidth = 0;
                int nTextWidth = 0;
                int nWidth = realPageWidth - realPadding - realCursorX;
                int maxWidthPerLine = realPageWidth - realPadding * 2;

                paint.setFakeBoldText(bold);
                paint.setTextSize(size);
                // Holds one int[3] per line; the first line always starts at 0.
                List lineList = new ArrayList();
                // Line width is adjusted to remaining line width.
                int line[] = new int[3];
                line[0] = 0;

                lineList.add(line);
                while (nCharIndex < nChars) {

                    nCharWidth = (int) paint.
                              measureText(text, nCharIndex, nCharIndex + 1);
                    nTextWidth += nCharWidth;
                    nCharIndex++;
                    // Breaks before the character that overflows. Its width carries over into the
                    // next line, and nEachLineCharCount counts the lines closed so far. If the
                    // very first character overflows, the first line is {0,0,0} and the text
                    // starts on the next full line.
                    if (exceedsWidth(nTextWidth, nWidth)) {
                        line[1] = nCharIndex - 1;
                        line[2] = nTextWidth - nCharWidth;
                        nTextWidth = nCharWidth;
                        nEachLineCharCount++;
                        break;
                    }

                }
                // The whole text fits in the first line.
                if (0 == nEachLineCharCount) {
                    line[1] = nChars;
                    line[2] = nTextWidth;
                }

                // Line width is adjusted to fullwidth.
                for (; nCharIndex < nChars; nCharIndex++) {

                    nCharWidth = (int) paint.
                              measureText(text, nCharIndex, nCharIndex + 1);
                    nTextWidth += nCharWidth;

                    if (exceedsWidth(nTextWidth, maxWidthPerLine)) {
                        // The entry at nEachLineCharCount is the line still open. It closes before
                        // the current character, which then starts the next line.
                        line = (int[]) lineList.get(nEachLineCharCount);
                        line[1] = nCharIndex;
                        line[2] = nTextWidth - nCharWidth;
                        nTextWidth = nCharWidth;
                        nEachLineCharCount++;
                    } else if (nEachLineCharCount >= lineList.size()) {
                        // For paragraph last line.
                        line = new int[3];
                        line[0] = nCharIndex - 1;
                        lineList.add(line);
                    }

                }

                // The last line ends at the end of the text.
                if (nEachLineCharCount >= lineList.size()) {
                    line = new int[3];
                    line[0] = nChars - 1;
                    lineList.add(line);
                }
                // A single line already has its end and width set. Otherwise the last line closes
                // at nChars with the width carried over.
                if (1 < lineList.size()) {
                    line = (int[]) lineList.get(lineList.size() - 1);
                    line[1] = nChars;
                    line[2] = nTextWidth;
                }

                return lineList;
        }
        /**
         * Dispatches on the control's type code. Text and hyperlinks (10001, 10002) are wrapped
         * from the current cursor, the other known types go to their handlers, and unknown types
         * are skipped without moving the cursor.
         */
        private void layoutItem(Control item){
                switch( item.getType() ){
                    case 10001: {
                        TextElement element = (TextElement) item;
                        String text = element.getText();
                        if (null != text && 0 != text.length()) {
                                // Empty or null text is skipped, so wrapText never gets an empty
                                // string here.
                                List lines = wrapText(
                                    element.getText(),
                                    element.getBoldFlag() == 1,
                                    element.getFontSize());

                                // wrapText, sliceLines and computeRects must run in this order, so
                                // the rectangles start at the cursor that the wrap was measured
                                // from; computeRects then moves the cursor past the text.
                                element.lines = sliceLines(element.getText(), lines);
                                element.rects = computeRects(lines, element.getFontSize());

                                // Only single-line text gets the alignment and line break from
                                // applyLineBreak.
                                if (null != lines && 1 == lines.size()) {
                                    applyLineBreak(element);
                                }
                            }
                        break;
                    }
                    case 10002:{
                        HyperlinkElement element = (HyperlinkElement) item;
                        // 如果文字内容为空,忽略hyperlink
                        String text = element.getText();
                        if (null == text || 0 == text.length()) {
                            return;
                        }

                        // Hyperlinks are always measured without bold.
                        List lines = wrapText(text, false, element.getFontSize());
                        element.texts = sliceLines(element.getText(), lines);
                        element.rects = computeRects(lines, element.getFontSize());

                        if (null != lines && 1 == lines.size()) {
                            applyLineBreak(element);
                        }

                        // The hyperlink's own lineHeight is set to gap rather than to its font
                        // size.
                        element.lineHeight = gap;

                        break;
                    }
                    case 10003:{
                        layoutRow((ImageElement) item);
                        break;
                    }
                    case 10004:{
                        layoutButton((ButtonElement) item);
                        break;
                    }
                    case 10005:{
                        layoutPosition((TypesetElement) item);
                        break;
                    }
                    case 10006:{
                        layoutGrid((InputboxElement) item);
                        break;
                    }
                    default:
                        break;
                }
        }

        /**
         * Places a button at the cursor if it fits in the rest of the line, and otherwise at the
         * start of a new line. After alignment, it stores the label's centred x in margin, the
         * label baseline in padding, and the right and bottom edges in spacing and flags. Example:
         * with pageWidth 320, padding 10, cursorX 250 and width 80, only 60 is free, so the button
         * moves to x 10 on the next line.
         */
        private void layoutButton(ButtonElement element ) {
            
            int nWidth = this.pageWidth - this.padding - this.cursorX;

            if (nWidth >= element.width) {
                element.posX = this.cursorX;
                element.posY = this.cursorY;

                if (this.lineHeight < element.height) {
                    this.lineHeight = element.height;
                }
                // An exact fit fills the line, so the next item starts a new line.
                if (nWidth == element.width) {
                    this.cursorX = this.padding; // go to next line.
                    this.cursorY += this.lineHeight + this.gap;
                    this.lineHeight = 0;
                } else {
                    this.cursorX += element.width;
                }
            } else {
                this.cursorX = this.padding; // go to next line.
                this.cursorY += this.lineHeight + this.gap;

                element.posX = this.cursorX;
                element.posY = this.cursorY;

                // A full-width button gets a line of its own, so the cursor drops below it. A
                // narrower button leaves the line open, with its height as lineHeight.
                if ((this.pageWidth - this.padding * 2) == element.width) {
                    this.cursorY += element.height + this.gap;
                    this.lineHeight = 0;
                } else {
                    this.cursorX += element.width;
                    this.lineHeight = element.height;
                }
            }

            applyLineBreak(element);
            this.contentHeight = this.cursorY + this.lineHeight;
            
        //按钮文字位置
            int fontSize = element.getFontSize();
 
        paint.setFakeBoldText(false);
        paint.setTextSize(fontSize);

        String label2 = element.getLabel2();
        // Measured with non-bold paint at the button's font size.
        int labelWidth = (int)paint.measureText(label2, 0 , label2.length());
        
        // Example: posX 10, width 80 and a 40-pixel label give margin 30; posY 0, height 30 and
        // fontSize 16 give a baseline of 0 + 16 + 7 = 23.
        element.margin = element.posX + (element.width - labelWidth)/2;
        element.padding = element.posY + fontSize + (element.height - fontSize)/2;
        
        element.spacing = element.posX + element.width;
        element.flags = element.posY + element.height;
    }

    /**
     * Places an image by the same rules as layoutButton, without a label, and records the right
     * and bottom edges in spacing and flags.
     */
    private void layoutRow(ImageElement element) {

            int nWidth = this.pageWidth - this.padding - this.cursorX;

            if (nWidth >= element.width) {
                element.posX = this.cursorX;
                element.posY = this.cursorY;

                if (this.lineHeight < element.height) {
                    this.lineHeight = element.height;
                }
                if (nWidth == element.width) {
                    this.cursorX = this.padding; // go to next line.
                    this.cursorY += this.lineHeight + this.gap;
                    this.lineHeight = 0;
                } else {
                    this.cursorX += element.width;
                }
            } else {
                this.cursorX = this.padding; // go to next line.
                this.cursorY += this.lineHeight + this.gap;

                element.posX = this.cursorX;
                element.posY = this.cursorY;

                if ((this.pageWidth - this.padding * 2) == element.width) {
                    this.cursorY += element.height + this.gap;
                    this.lineHeight = 0;
                } else {
                    this.cursorX += element.width;
                    this.lineHeight = element.height;
                }
            }
            applyLineBreak(element);
            this.contentHeight = this.cursorY + this.lineHeight;
            
            element.spacing = element.posX + element.width;
            element.flags = element.posY + element.height;
        }

        /**
         * Sizes an input box at col times fontSize wide, capped at the full line width, and
         * (lineHeight + gap) per row tall. For example, fontSize 16 and col 30 give 480, which is
         * capped to 300 when pageWidth is 320 and padding is 10.
         */
        private void layoutGrid(InputboxElement element) {
                int height = element.getFontSize();
                int width = element.getCol() * height;
                final int maxWidthInPixel = this.pageWidth - this.padding * 2;
                // Edit box width is adjusted to fullwidth.
                if (width > maxWidthInPixel) {
                    width = maxWidthInPixel;
                }

                int nWidth = this.pageWidth - this.padding - this.cursorX;
                int rowCount = element.getRow();
                // The box stays on the current line only if it fits and has at most one row, or if
                // the cursor is already at the line start. A multi-row box otherwise always starts
                // a new line.
                if ((nWidth >= width && 1 >= rowCount) || this.cursorX == this.padding) {
                	
                    if (this.lineHeight < height) {
                        this.lineHeight = height;
                    }
                } else {
                    this.cursorX = this.padding; // go to next line.
                    this.cursorY += this.lineHeight + this.gap;
                    this.lineHeight = height;
                }

                element.posX = this.cursorX;
                element.posY = this.cursorY;
                element.width = width;
                element.height = (this.lineHeight + this.gap ) * rowCount;
                
                this.cursorX += width;
                // The cursor moves down one line per row. A 3-row box with lineHeight 16 and gap 4
                // moves it 60, matching element.height.
                for (int i = 0; i < rowCount; i++) {
                    this.cursorY += this.lineHeight + this.gap;
                }

                nWidth = this.pageWidth - this.padding - this.cursorX;
                // A box that reaches or passes the right edge ends the line.
                if (this.cursorX != this.padding && 0 >= nWidth) {
                    this.cursorX = this.padding; // go to next line.
                    this.cursorY += this.lineHeight + this.gap;
                    this.lineHeight = 0; 
                }
                
                applyLineBreak(element);
                this.contentHeight = this.cursorY + this.lineHeight;
            }
        
        /**
    	 * 按排版类型dtype移动光标: 1 换到下num行, 2 空出num个空白单位, 3 另起一行并占用一段区域
    	 */
        private void layoutPosition(TypesetElement element) {
            int dtype = element.getDtype();
            int num = element.getNum();
            switch (dtype) {
            case 1:
                // 换到下num行
                this.cursorX = this.padding;
                this.cursorY += this.lineHeight + this.gap;
                this.lineHeight = 0;
                // Each extra line adds only one gap. For example, num 3 moves down one full line
                // plus 2 × gap.
                if (num > 1) {
                    this.cursorY += (num - 1) * this.gap;
                }
                break;

            case 2: {
                int width = itemWidth*num;
                int nWidth = this.pageWidth - this.padding - this.cursorX;
                int maxWidthInPixel = this.pageWidth - this.padding * 2;
                
                // The comparison is strict, so a run that exactly fills the remaining space also
                // wraps.
                if (nWidth > width) {
                    this.cursorX += width;
                } else {
                    //go to next line.
                    this.cursorX = this.padding;
                    this.cursorY += this.lineHeight + this.gap;
                    this.lineHeight = 0;

                    // Spreads the leftover units over full lines. Example: itemWidth 10, pageWidth
                    // 320, padding 10 and cursorX 290 give 2 free units and 30 units per line.
                    // With num 35, remainChars is 33, nlines is 1, cursorY gains one gap, and
                    // cursorX ends at 10 + 3 × 10 = 40.
                    int remainChars = num - nWidth/itemWidth;
                    int nlines = remainChars/(maxWidthInPixel/itemWidth);

                    this.cursorY += nlines * this.gap;
                    this.cursorX += (remainChars % (maxWidthInPixel/itemWidth))*itemWidth;

                }
                // Landing exactly on the right edge moves the cursor back to line start without
                // adding to cursorY.
                if (0 == this.pageWidth - this.padding - this.cursorX) {
                    this.cursorX = this.padding; // go to next line.
                    this.lineHeight = 0;
                }
                break;
            }

            case 3:
                // VSpace
                if (this.cursorX != this.padding) {
                    this.cursorX = this.padding; // go to next line.
                    this.cursorY += this.lineHeight + this.gap;
                    this.lineHeight = 0;
                }
                element.height = this.cursorY + this.gap;
                element.posY = element.height;
                
                element.posX = this.padding;
                element.width =this.pageWidth - this.padding;
                
                this.cursorY += 2*this.gap + 1;
                break;
            }
            this.contentHeight = this.cursorY + this.lineHeight;
        }

        // 2: 居中, 3: 靠右; 之后换行
        private void applyLineBreak(PageElement element){
        	// The type is read from getIndex. The element changes only when the cursor is mid-line
        	// and short of the right edge. The free space (pageWidth - padding - cursorX) is added
        	// to the element's size for right alignment, or half of it for centring, and stored
        	// with setState; then the line ends. Example: pageWidth 320, padding 10 and cursorX
        	// 250 leave 60, so type 3 adds 60 and type 2 adds 30.
        	int type = element.getIndex();
        	if( (3 == type || 2 == type) && this.cursorX < this.pageWidth - this.padding && this.cursorX != this.padding){
        		if ( 3 == type){
        			element.setState(element.getSize() + (this.pageWidth - this.padding - this.cursorX));
        		}else{
        			element.setState(element.getSize() + (this.pageWidth - this.padding - this.cursorX)/2);
        		}
        		this.cursorX = this.padding;
        		this.cursorY += (this.lineHeight + this.gap);
        		this.lineHeight = 0 ;
        	}
        }
        /**
         * The comparison is strict, so a line exactly as wide as the limit still fits.
         */
        private boolean exceedsWidth(int currentLineWidth, int nLayoutWidth) {
            return currentLineWidth > nLayoutWidth;
        }

        /**
         * Cuts the text into one substring per wrapped line, using the start and exclusive end
         * from wrapText; an empty first line gives an empty string.
         */
        private String[] sliceLines(String text, List lines) {
                int count = lines.size();

                String[] froms = new String[count];
                for (int i = 0; i < count; i++) {
                    int[] line = (int[]) lines.get(i);
                    froms[i] = text.substring(line[0], line[1]);
                }
                return froms;
        }

        /**
         * Turns wrapped lines into triples of x, baseline y and width while moving the shared
         * cursor. The first line starts at the current cursor and later lines start at padding;
         * each baseline sits fontSize below the top of its line. Example continuing the wrap of
         * {0,2,20},{2,8,60} from cursorX 70, cursorY 0, lineHeight 0, fontSize 16 and gap 4: the
         * rects are {70,16,20} and {10,36,60}, cursorX ends at 70 and contentHeight is 36.
         */
        private int[][] computeRects(List lines, int fontSize) {

                int[][] rects = new int[lines.size()][3];
                int lineCount = lines.size();
                int line[] = (int[]) lines.get(0);

                // For text first line.
                rects[0][0] = this.cursorX;
                rects[0][1] = this.cursorY + fontSize;
                rects[0][2] = line[2];
                
                // Single-line text stays on the current line, raises lineHeight to at least
                // fontSize, and wraps only if it exactly fills the line.
                if (1 == lineCount) {
                    this.cursorX += line[2];
                    if (this.lineHeight < fontSize) {
                        this.lineHeight = fontSize;
                    }

                    if (0 == this.pageWidth - this.padding - this.cursorX) {
                        this.cursorX = this.padding; // go to next line.
                        this.cursorY += this.lineHeight + this.gap;
                        this.lineHeight = 0;
                    }

                    this.contentHeight = this.cursorY + this.lineHeight;
                } else {
                    this.cursorX = this.padding; // go to next line.
                    
                    // The first line's height is the larger of the current lineHeight and
                    // fontSize, so taller items already on that line are not overlapped.
                    if (this.lineHeight < fontSize) {
                        this.cursorY += fontSize + this.gap;
                    } else {
                        this.cursorY += this.lineHeight + this.gap;
                    }
                    // Every later line is exactly fontSize tall.
                    this.lineHeight = fontSize;

                    // For text middle lines.
                    int i = 1;
                    for (; i < (lineCount - 1); i++) {
                        line = (int[]) lines.get(i);
                        rects[i][0] = this.cursorX;
                        rects[i][1] = this.cursorY + fontSize;
                        rects[i][2] = line[2];
                        this.cursorY += this.lineHeight + this.gap;
                    }

                    // For text last line.
                    if (i == (lineCount - 1)) {
                        line = (int[]) lines.get(i);
                        rects[i][0] = this.cursorX;
                        rects[i][1] = this.cursorY + fontSize;
                        rects[i][2] = line[2];
                        //p: cursorX +=line[2](当前字符长)
                        this.cursorX += line[2];
                        if (0 == this.pageWidth - this.padding - this.cursorX) {
                            this.cursorX = this.padding; // go to next line.
                            this.cursorY += this.lineHeight + this.gap;
                            this.lineHeight = 0;
                        }
                    }
                    this.contentHeight = this.cursorY + this.lineHeight;
            }
            return rects;
        }
        
        public void layout() {
            // Items are processed in list order against one set of cursor fields, which are not
            // reset here.
            List list = model.getItems();
            int size = list.size();
            int i = 0;
            for(; i < size; i++){
                layoutItem ((Control)list.get(i));
            }
            // The final height, with one trailing gap, is stored in the model's gravity field.
            model.gravity = this.contentHeight + this.gap;
        }
}

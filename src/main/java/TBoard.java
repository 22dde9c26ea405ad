/*
 * Holds one grid puzzle with run-length clues in the style of a nonogram: a solution bitset read
 * from a data stream, a matching bitset of the player's marks, a cursor, a cell size and a palette
 * choice. loadSrcData must run first, since it sizes both bitsets and builds the row and column
 * clue labels that the other methods read. Callers move the cursor or toggle the mark under it
 * with fire, and each change to the marks calls updateCounts so the totals stay in step. repaint
 * draws the labels, a progress bar and a grid window that follows the cursor, while saveEditData
 * and loadEditData keep the session in a TConfig record.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TBoard
{
    /**
     * Side of one grid cell in pixels, including its one-pixel grid line; loadSrcData sets 6 and
     * setScale keeps it at 5 or more.
     */
    private int cellSize;
    private int colorIndex;
    private int rows;
    private int cols;
    private int cursorRow;
    private int cursorCol;
    /**
     * Solution bits in row-major order: cell (x, y) is bit n & 7 of byte n >> 3, with n = y * cols
     * + x, so a 10*10 grid uses 100 bits in 13 bytes.
     */
    private byte[] solution;
    /**
     * Player's marks, in the same bit layout and length as solution.
     */
    private byte[] marks;
    /**
     * Number of set solution bits, recomputed by updateCounts together with solvedCells and
     * errorCount.
     */
    private int totalCells;
    /**
     * Marked cells that are also set in the solution.
     */
    private int solvedCells;
    /**
     * Marked cells that are clear in the solution.
     */
    private int errorCount;
    /**
     * Clue per row built by loadSrcData, e.g. "2.1" for a run of two filled cells followed later
     * by one; a row with no filled cells gets "".
     */
    private String[] rowLabels;
    private String[] columnLabels;
    private String name;
    /**
     * When true, repaint also fills unmarked solution cells in the hint color.
     */
    private boolean showHint;

    // Color palettes
    private int[][] palettes = {
        {0xffffff, 0xe0b0a0, 0x40, 0xffd0c0, 0x40, 0xb0a0e0, 0x400000,
         0xd0c0ff, 0x400000, 0x000000, 0x00ff00, 0xffffff, 0x90, 0xc0ffc0,
         0x0000ff, 0xff0000, 0xb0b0b0, 0x000000, 0x000000, 0x00ff00},
        {0xfff0f0, 0xe09080, 0x40, 0xffb0a0, 0x40, 0xa080e0, 0x400000,
         0xb0a0ff, 0x400000, 0x000000, 0x00ff00, 0xffffff, 0x90, 0xa0ffa0,
         0x0000ff, 0xff0000, 0xb0b0b0, 0x000000, 0x000000, 0x00ff00},
        {0xfff0f0, 0xe07060, 0x40, 0xff9080, 0x40, 0x8060e0, 0x400000,
         0x9080ff, 0x400000, 0x000000, 0x00ff00, 0xffffff, 0x90, 0x80ff80,
         0x0000ff, 0xff0000, 0xa0a0a0, 0x000000, 0x000000, 0x00ff00},
        {0xfff0f0, 0xe05040, 0x40, 0xff7060, 0x40, 0x6040e0, 0x400000,
         0x7060ff, 0x400000, 0x000000, 0x00ff00, 0xffffff, 0x90, 0x60ff60,
         0x0000ff, 0xff0000, 0x909090, 0x000000, 0x000000, 0x00ff00},
    };

    /**
     * Returns true when every solution cell is marked; stray marks raise errorCount but do not
     * change that result.
     */
    private boolean updateCounts()
    {   // Update count of cells
        totalCells = 0;
        solvedCells = 0;
        errorCount = 0;
        // i is the last byte index, so k <= i covers the whole array of length i + 1.
        for (int i = (rows * cols) >> 3, k = 0; k <= i; k++)
            for (int n = 0, b; n < 8; n++)
                if ((solution[k] & (b = 1 << n)) != 0)
                {   totalCells++;
                    if ((marks[k] & b) != 0)
                        solvedCells++;
                }
                else if ((marks[k] & b) != 0)
                    errorCount++;
        return (totalCells == solvedCells);
    }

    /**
     * Formats n / N as a percent with one decimal by working in tenths: n = 1, N = 3 gives 333 and
     * then "33.3", five tenths gives "0.5", and N = 0 gives "0.0".
     */
    private String percent(int n, int N)
    {
        String s = (N != 0 ? Integer.toString(1000 * n / N) : "0");
        return ((s.length() == 1) ? "0." + s :
            s.substring(0, s.length() - 1) + "." + s.substring(s.length() - 1));
    }

    /**
     * Removes all marks and refreshes the counts, so solvedCells and errorCount drop to zero.
     */
    public void clear()
    {   // Clear current cell marks
        for (int i = 0; i < marks.length; i++)
            marks[i] = 0;
        updateCounts();
    }

    /**
     * Flips the mark under the cursor and returns true when the board is then fully solved; a
     * second call on the same cell undoes the first.
     */
    public boolean fire()
    {   // Toggle current cell
        int n = cursorRow * cols + cursorCol;
        int b = 1 << (n & 7);
        marks[n >> 3] ^= b;
        return updateCounts();
    }

    /**
     * Reads the bit for column x and row y from either bitset; x and y must lie inside the grid.
     */
    private boolean cellAt(byte[] data, int x, int y)
    {
        int n = y * cols + x;
        return ((data[n >> 3] & (1 << (n & 7))) != 0);
    }

    /**
     * Error count with its share of solution cells, e.g. 3 of 60 gives "3 (5.0 %)"; empty when the
     * solution has no filled cells.
     */
    public String getErrorCells()
    {
        return ((totalCells != 0) ?
            (errorCount + " (" + percent(errorCount, totalCells) + " %)") : "");
    }

    public String getInfo()
    {
        String s = cols + "*" + rows;
        if (name != null) s += ", " + name;
        return s;
    }

    public String getName()
    {
        return name;
    }

    public String getSize()
    {
        return (cols + "*" + rows);
    }

    public String getSolvedCells()
    {
        return (solvedCells + " (" + percent(solvedCells, totalCells) + " %)");
    }

    /**
     * Scales progress to size, e.g. size 100 with 30 of 60 cells solved gives 50; a solution with
     * no filled cells returns the full size.
     */
    public int getSolvedPart(int size)
    {
        return (totalCells != 0) ? size * solvedCells / totalCells : size;
    }

    public String getTotalCells()
    {
        return (Integer.toString(totalCells));
    }

    /**
     * Reads the record at config.index and advances that index, so the next load reads the
     * following record.
     */
    public void loadEditData(TConfig config)
    {
        byte[] buffer = config.getRecord(config.index++, (byte[])null);
        // A record shorter than the four header bytes plus the marks is ignored, and the state
        // from loadSrcData stays.
        if (buffer != null && buffer.length >= marks.length + 4)
        {   // Restore cursor, scale, palette and marks
            byte i;
            i = buffer[0]; if (i < cols && i >= 0) cursorCol = i;
            i = buffer[1]; if (i < rows && i >= 0) cursorRow = i;
            // Only sizes above 5 are restored; otherwise the current size is kept.
            i = buffer[2]; if (i > 5) cellSize = i;
            i = buffer[3]; if (i < palettes.length && i >= 0) colorIndex = i;
            for (int k = 0; k < marks.length; k++)
                marks[k] = buffer[k+4];
        }
        // Runs even when no record was read, so the counts match whatever marks remain.
        updateCounts();
    }

    /**
     * Reads, in order, int columns, int rows, (cols * rows >> 3) + 1 solution bytes, an int name
     * length and that many chars; it then puts the cursor at the centre, the cell size at 6 and
     * the palette at the first one, and clears all marks.
     */
    public void loadSrcData(DataInputStream data) throws IOException
    {
        cols = data.readInt();      // Read columns
        rows = data.readInt();      // Read rows
        cursorCol = cols >> 1;
        cursorRow = rows >> 1;
        cellSize = 6;
        colorIndex = 0;
        // One byte more than the whole bytes needed, e.g. 5*5 = 25 cells gives 3 + 1 = 4 bytes.
        int i = ((cols * rows) >> 3) + 1;   // Read bit array
        solution = new byte[i];
        marks = new byte[i];
        for (i = 0; i < solution.length; i++)
        {
            solution[i] = data.readByte();
            marks[i] = 0;
        }
        i = data.readInt();                 // Read name
        char[] buffer = new char[i];
        for (i = 0; i < buffer.length; i++)
            buffer[i] = data.readChar();
        name = new String(buffer);
        // Each label lists the lengths of filled runs separated by dots; a row 1,1,0,1,0 first
        // builds "2.1." and then drops the final dot.
        rowLabels = new String[rows];       // Row labels
        for (int r = 0, c; r < rows; r++)
        {
            String s = "";
            c = 0;
            for (int x = 0; x < cols; x++)
                if (cellAt(solution, x, r)) c++;
                else
                {   if (c > 0) s += c + ".";
                    c = 0;
                }
            if (c > 0) s += c + ".";
            c = s.length();
            // A non-empty s always ends with a dot and has at least two chars, so c > 1 only
            // excludes the empty label.
            rowLabels[r] = (c > 1) ? s.substring(0, c-1) : s;
        }
        columnLabels = new String[cols];    // column labels
        for (int x = 0, c; x < cols; x++)
        {
            String s = "";
            c = 0;
            for (int y = 0; y < rows; y++)
                if (cellAt(solution, x, y)) c++;
                else
                {   if (c > 0) s += c + ".";
                    c = 0;
                }
            if (c > 0) s += c + ".";
            c = s.length();
            columnLabels[x] = (c > 1) ? s.substring(0, c-1) : s;
        }
        updateCounts();
    }

    /**
     * The four move methods clamp the cursor to the grid, so a move past an edge does nothing.
     */
    public void moveDown()
    {
        if (cursorRow < rows - 1) cursorRow++;
    }

    public void moveLeft()
    {
        if (cursorCol > 0) cursorCol--;
    }

    public void moveRight()
    {
        if (cursorCol < cols - 1) cursorCol++;
    }

    public void moveUp()
    {
        if (cursorRow > 0) cursorRow--;
    }

    /**
     * Lays out, top to bottom, a column-label band margin pixels high, the field, a row-label band
     * and a three-pixel progress bar at the bottom of the clip. Palette slots: 0 background, 19
     * solved background, 1 to 8 the label bands and their texts, 9 to 11 the progress bar, 12
     * marked cells, 13 hints, 14 and 15 the cursor's row and column grid lines, 16 other grid
     * lines, 17 the cursor and 18 its fork.
     */
    public void repaint(Graphics gc, TSprite[] sprites)
    {   // Draw picture
        int width = gc.getClipWidth(), height = gc.getClipHeight();
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                Font.SIZE_SMALL);
        // Band height is the small font height plus 4 pixels of padding.
        int margin = font.getHeight() + 4;
        // height becomes the field height: the clip minus both bands and 4 pixels, e.g. clip 200
        // with a 12-pixel font gives margin 16 and height 200 - 32 - 4 = 164.
        height -= (margin << 1) + 4; // Field size
        int[] colors = palettes[colorIndex];
        int i, k;
        int n;
        // Slot 19 shows a solved board.
        if (totalCells == solvedCells)
            gc.setColor(colors[19]);
        else
            gc.setColor(colors[0]);
        gc.fillRect(0, margin, width, height+2);
        if (sprites != null)
            for (i = 0; i < sprites.length; i++)
                sprites[i].draw(gc);
        // Draw horizontal label
        int x1 = 0, y1 = 0;
        String s, s1;
        int x2, y2;
        // The bold prefix box is sized to its text plus 4 pixels, and the label fills the rest of
        // the band to its right.
        s = "col=" + (cursorCol + 1) + ":";
        s1 = columnLabels[cursorCol];
        x2 = boldFont.stringWidth(s) + 4;
        gc.setColor(colors[1]);
        gc.fillRect(x1, y1, x2, y1 + margin);
        gc.setColor(colors[2]);
        gc.setFont(boldFont);
        gc.drawString(s, x1 + 2, y1 + 3, Graphics.LEFT | Graphics.TOP);
        x1 = x1 + x2;
        gc.setColor(colors[3]);
        gc.fillRect(x1, y1, width, y1 + margin);
        gc.setColor(colors[4]);
        gc.setFont(font);
        gc.drawString(s1, x1 + 2, y1 + 3, Graphics.LEFT | Graphics.TOP);

        // The row band starts one pixel below the field.
        y1 = margin + height + 1;
        s = "row=" + (cursorRow + 1) + ":";
        s1 = rowLabels[cursorRow];

        x1 = 0;
        x2 = boldFont.stringWidth(s) + 4;
        gc.setColor(colors[5]);
        gc.fillRect(x1, y1, x2, y1 + margin);
        gc.setColor(colors[6]);
        gc.setFont(boldFont);
        gc.drawString(s, x1 + 2, y1 + 3, Graphics.LEFT | Graphics.TOP);
        x1 = x1 + x2;
        gc.setColor(colors[7]);
        gc.fillRect(x1, y1, width, y1 + margin);
        gc.setColor(colors[8]);
        gc.setFont(font);
        gc.drawString(s1, x1 + 2, y1 + 3, Graphics.LEFT | Graphics.TOP);
        // Draw indicator
        gc.setColor(colors[9]);

        // y1 equals the clip height taken before the field was computed, so the bar's three rows
        // sit at the very bottom; its solved part is width * solvedCells / totalCells wide.
        y1 = height + (margin << 1) + 4;
        n = 3;
        gc.fillRect(0, y1 - n, width, 1);
        if (totalCells != 0)
        {   x1 = width * solvedCells / totalCells;
            gc.setColor(colors[10]);
            gc.fillRect(0, y1 - n, x1, n);
            gc.setColor(colors[11]);
            gc.fillRect(x1, y1 - n, width - x1, n);
        }

        // Moves the field one pixel down so the top grid line at dy - 1 + margin stays below the
        // top band.
        margin++;

        // Draw cells
        int x, y;
        int cellWidth = cols * cellSize + 1;
        int cellHeight = rows * cellSize + 1;
        int dx, dy;
        int startCol, startRow;
        int endCol, endRow;
        int curX, curY;

        if (cellWidth < width && cellHeight < height)
        {   // Draw the field in the center of a free space
            dx = (width - cellWidth) >> 1;
            dy = (height - cellHeight) >> 1;
            startCol = 0;
            startRow = 0;
            endCol = cols;
            endRow = rows;
        }
        else
        {   // Recalculate the dimensions of the field
            // endCol and endRow here are counts of visible cells, not end indices, capped at cols
            // and rows, and dx, dy center that window.
            endCol = (width - 1) / cellSize;
            if (endCol >= cols) endCol = cols;
            endRow = (height - 1) / cellSize;
            if (endRow >= rows) endRow = rows;
            dx = (width - endCol * cellSize - 1) >> 1;
            dy = (height - endRow * cellSize - 1) >> 1;
            // The window is centered on the cursor and then clamped to the grid: with cols 30 and
            // 10 visible, cursor 3 gives -2 and so 0, while cursor 28 gives 23 and then 30 - 10 =
            // 20.
            if (endCol >= cols)
                startCol = 0;
            else
            {   startCol = cursorCol - (endCol >> 1);
                if (startCol < 0)
                    startCol = 0;
                else if (startCol + endCol >= cols)
                    startCol = cols - endCol;
            }
            if (endRow >= rows)
                startRow = 0;
            else
            {   startRow = cursorRow - (endRow >> 1);
                if (startRow < 0)
                    startRow = 0;
                else if (startRow + endRow >= rows)
                    startRow = rows - endRow;
            }
        }
        x1 = dx;
        y1 = dy + margin;
        // k leaves one pixel of each cell for the grid line.
        k = cellSize - 1;
        // Cells are drawn relative to the window, so the grid position is x + startCol, y +
        // startRow; a mark takes priority over a hint.
        for (y = 0; y < endRow; y++)
        {   x2 = x1;
            for (x = 0; x < endCol; x++)
            {   if (cellAt(marks, x + startCol, y + startRow))
                {   gc.setColor(colors[12]);
                    gc.fillRect(x2, y1, k, k);
                }
                else if (showHint && cellAt(solution, x + startCol, y + startRow))
                {   gc.setColor(colors[13]);
                    gc.fillRect(x2, y1, k, k);
                }
                x2 += cellSize;
            }
            y1 += cellSize;
        }
        // Draw horizontal lines
        x1 = endCol * cellSize;
        // Lines start one pixel left of and above the first cell, cellSize apart, so endRow + 1
        // horizontal lines frame the window.
        x2 = dx - 1;
        y2 = dy - 1 + margin;
        // The lines above and below the cursor row are highlighted, and drawn two pixels thick
        // once cells exceed 8 pixels.
        for (y = 0; y <= endRow; y++)
        {   if (y == (cursorRow - startRow) || y == (cursorRow - startRow) + 1)
            {   gc.setColor(colors[14]);
                if (cellSize <= 8)
                    gc.drawLine(x2, y2, x2 + x1, y2);
                else
                    gc.fillRect(x2, y2-1, x1, 2);
            }
            else
            {   gc.setColor(colors[16]);
                gc.drawLine(x2, y2, x2 + x1, y2);
            }
            y2 += cellSize;
        }
        // Draw vertical lines
        x1 = endRow * cellSize;
        x2 = dx - 1;
        y2 = dy - 1 + margin;
        for (x = 0; x <= endCol; x++)
        {   if (x == (cursorCol - startCol) || x == (cursorCol - startCol) + 1)
            {   gc.setColor(colors[15]);
                if (cellSize <= 8)
                    gc.drawLine(x2, y2, x2, y2 + x1);
                else
                    gc.fillRect(x2-1, y2, 2, x1);
            }
            else
            {   gc.setColor(colors[16]);
                gc.drawLine(x2, y2, x2, y2 + x1);
            }
            x2 += cellSize;
        }
        // Draw cursor
        curX = (cursorCol - startCol) * cellSize + dx;
        // curX, curY are the top left of the cursor cell on screen.
        curY = (cursorRow - startRow) * cellSize + dy + margin;
        gc.setColor(colors[17]);
        // Small cells get two squares, one on the cell border and one 3 pixels outside it; larger
        // cells get two concentric circles around the cell, the inner one n pixels smaller in
        // radius, with n a quarter of k but at least 3.
        if (cellSize < 11)
        {   n = 3;
            gc.drawRect(curX - 1, curY - 1, cellSize, cellSize);
            gc.drawRect(curX - 1 - n, curY - 1 - n, cellSize + (n << 1), cellSize + (n << 1));
        }
        else
        {   n = (k >> 2) < 3 ? 3 : (k >> 2);
            dx = -n;
            gc.drawArc(curX - (k >> 1), curY - (k >> 1), k << 1, k << 1, 0, 360);
            gc.drawArc(curX - (k >> 1) - dx, curY - (k >> 1) - dx, (dx + k) << 1, (dx + k) << 1, 0, 360);
        }
        // Draw cursor fork
        n = k >> 2;
        // Four bars n1 pixels wide, a quarter of k but at least 1, reach one cell beyond the
        // cursor up, down, left and right along the cell's middle.
        int n1 = n < 1 ? 1 : n;
        x2 = (cellSize - n1) >> 1;
        y2 = (cellSize < 10) ? 1 : 2;
        gc.setColor(colors[18]);
        gc.fillRect(curX + x2, curY - cellSize + y2, n1, cellSize);
        gc.fillRect(curX + x2, curY + cellSize - y2 - 1, n1, cellSize);
        gc.fillRect(curX - cellSize + y2, curY + x2, cellSize, n1);
        gc.fillRect(curX + cellSize - y2 - 1, curY + x2, cellSize, n1);
    }

    /**
     * Appends a record holding cursor column, cursor row, cell size and palette index in its first
     * four bytes and the marks after them, the layout loadEditData reads back.
     */
    public void saveEditData(TConfig config)
    {
        byte[] buffer = new byte[marks.length + 4];
        buffer[0] = (byte)cursorCol;
        buffer[1] = (byte)cursorRow;
        buffer[2] = (byte)cellSize;
        buffer[3] = (byte)colorIndex;
        for (int i = 0; i < marks.length; i++)
            buffer[i+4] = marks[i];
        // Index -1 makes TConfig add a record rather than overwrite one.
        config.setRecord(-1, buffer);
    }

    /**
     * Steps through the palettes by value, wrapping from the last to the first and back.
     */
    public void setColor(int value)
    {
        colorIndex += value;
        if (colorIndex < 0) colorIndex = palettes.length - 1;
        else if (colorIndex >= palettes.length) colorIndex = 0;
    }

    /**
     * 0 hides hints, 1 shows them, and any other value toggles them.
     */
    public void setHint(int mode)
    {
        switch (mode)
        {
            case 0  : showHint = false; break;
            case 1  : showHint = true; break;
            default : showHint = !showHint; break;
        }
    }

    /**
     * Changes the cell size by value, with a floor of 5 pixels and no upper limit.
     */
    public void setScale(int value)
    {
        cellSize += value;
        if (cellSize < 5) cellSize = 5;
    }
}

/*
 * Builds TBoard instances from small text grids, drives them through cursor moves, marks, hints,
 * clear, scale and palette changes, and checks what they report or draw. A crossword is packed
 * into the byte layout that board() writes and is read by loadSrcData. Drawing goes to a Recorder,
 * which keeps only the strings drawn and the colour of each fill, so the assertions compare label
 * lists and colour counts. Saved edit data is compared as the bytes of record 1 in a freshly
 * deleted TConfig store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * TBoard's rules: run labels, cursor edges, counts, hints, the solved field and saved edit data.
 */
public class TBoardTest
{
    @BeforeClass
    public static void emulator()
    {   // fonts and record stores need the emulator
        Headless.main(new String[0]);
    }

    /** A crossword from rows of '#' (solution) and '.', read as cfg.dat holds it. */
    private static TBoard board(String... rows) throws IOException
    {
        // The width comes from the first row, and every row must have that length, because each
        // cell index n is split by it.
        int cols = rows[0].length();
        // Holds one bit per cell. The + 1 covers a partial last byte and adds a spare byte when
        // the count is a multiple of 8: a 6 x 4 grid has 24 cells, giving (24 >> 3) + 1 = 4 bytes.
        byte[] bits = new byte[((cols * rows.length) >> 3) + 1];
        // Cell n is at row n / cols and column n % cols, and a '#' sets bit n & 7 of byte n >> 3.
        // With 6 columns, row 1, column 0 is n = 6, which sets bit 6 of byte 0.
        for (int n = 0; n < cols * rows.length; n++)
            if (rows[n / cols].charAt(n % cols) == '#')
                bits[n >> 3] |= 1 << (n & 7);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The stream order is columns, rows, the bit bytes, then the name as a char count followed
        // by the chars themselves, which writeChars writes as two bytes each.
        out.writeInt(cols);
        out.writeInt(rows.length);
        out.write(bits);
        out.writeInt(4);
        out.writeChars("Test");
        TBoard board = new TBoard();
        board.loadSrcData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return board;
    }

    /** Graphics of a 176 x 208 screen that keeps the strings drawn and the colour of each fill. */
    private static class Recorder extends Graphics
    {
        /**
         * Each drawString appends here in call order, so the tests compare the exact sequence of
         * labels painted.
         */
        final List<String> strings = new ArrayList<String>();
        /**
         * Holds the colour that was set at each fillRect, in order, so the first entry is the
         * first fill and the last entry is the final one.
         */
        final List<Integer> fills = new ArrayList<Integer>();
        private int color;

        /**
         * The clip is fixed at 176 x 208 whatever is drawn.
         */
        public int getClipWidth() { return 176; }
        public int getClipHeight() { return 208; }
        public void setColor(int rgb) { color = rgb; }
        /**
         * The calls below record nothing, so lines, outlines, arcs and fonts do not affect the
         * lists.
         */
        public void setFont(Font font) { }
        public void drawString(String s, int x, int y, int anchor) { strings.add(s); }
        public void fillRect(int x, int y, int w, int h) { fills.add(color); }
        public void drawLine(int x1, int y1, int x2, int y2) { }
        public void drawRect(int x, int y, int w, int h) { }
        public void drawArc(int x, int y, int w, int h, int start, int angle) { }

        /** Unmarked solution cells shown by the hint, in palette 0. */
        int hints()
        {
            // The tests treat one fill in this colour as one hinted cell.
            return Collections.frequency(fills, 0xc0ffc0);
        }
    }

    private static Recorder paint(TBoard board)
    {
        // Each paint gets a fresh Recorder, so its lists hold only that one repaint, which is
        // drawn with a null second argument.
        Recorder g = new Recorder();
        board.repaint(g, null);
        return g;
    }

    /** What saveEditData writes: cursor column and row, cell size, palette, marks. */
    private static byte[] saved(TBoard board)
    {
        // The store is deleted first so that the edit data lands in record 1, which is then read
        // back whole. Comparing these bytes therefore compares every saved field.
        TConfig config = new TConfig("saved");
        config.delete();
        config.open();
        board.saveEditData(config);
        byte[] record = config.getRecord(1, (byte[]) null);
        config.close();
        return record;
    }

    @Test
    public void runLabelsFollowTheCursorWhichStopsAtTheEdges() throws IOException
    {
        TBoard board = board("##.###",
                             "#.....",
                             "#.#.##",
                             "......");
        // In this 6 x 4 grid the cursor is shown at column 4, row 3 (counted from 1). Column 4
        // holds one filled cell, and row 3 '#.#.##' has runs 1, 1 and 2, joined by dots.
        assertEquals(Arrays.asList("col=4:", "1", "row=3:", "1.1.2"), paint(board).strings);
        // Four steps up and four left from row 3, column 4 would pass the top and left edges. The
        // labels show the cursor held at column 1, row 1, whose runs are 3 for the column and 2.3
        // for the row.
        for (int i = 0; i < 4; i++)
        {
            board.moveUp();
            board.moveLeft();
        }
        assertEquals(Arrays.asList("col=1:", "3", "row=1:", "2.3"), paint(board).strings);
        // Nine steps right and nine down overshoot to the bottom-right corner. Column 6 reads '#',
        // '.', '#', '.', giving 1.1, and the empty last row gives an empty label.
        for (int i = 0; i < 9; i++)
        {
            board.moveRight();
            board.moveDown();
        }
        assertEquals(Arrays.asList("col=6:", "1.1", "row=4:", ""), paint(board).strings);
    }

    @Test
    public void countsPercentagesClearAndTheSolvedPart() throws IOException
    {
        TBoard board = board("#.#",
                             "...");
        // The first mark lands on an empty cell, which is the error counted below, so fire reports
        // the crossword as unsolved.
        assertFalse(board.fire());
        board.moveUp();
        board.moveLeft();
        // Up and left reach (0,0), a solution cell, so one of the two solution cells is found and
        // one error is marked, each 1 / 2 = 50.0 %.
        assertFalse(board.fire());
        assertEquals("2", board.getTotalCells());
        assertEquals("1 (50.0 %)", board.getSolvedCells());
        assertEquals("1 (50.0 %)", board.getErrorCells());
        // The found share is scaled to the total passed in: 1 of 2 cells out of 100 gives 50.
        assertEquals(50, board.getSolvedPart(100));
        board.moveRight();
        board.moveRight();
        // solved with a stray mark left
        assertTrue(board.fire());
        assertEquals(176, board.getSolvedPart(176));
        // Firing again unmarks (2,0), so the crossword is unsolved again with one found cell left.
        assertFalse(board.fire());
        assertEquals("1 (50.0 %)", board.getSolvedCells());
        board.clear();
        assertEquals("0 (0.0 %)", board.getSolvedCells());
        assertEquals("0 (0.0 %)", board.getErrorCells());
        assertEquals(0, board.getSolvedPart(100));
    }

    @Test
    public void percentBelowOneAndABoardWithoutSolutionCells() throws IOException
    {
        String row = "####################";
        // Twenty columns by ten rows, all filled, make 200 solution cells, so a single mark is 1 /
        // 200 = 0.5 %.
        TBoard large = board(row, row, row, row, row, row, row, row, row, row);
        large.fire();
        assertEquals("1 (0.5 %)", large.getSolvedCells());
        // With no solution cells, fire reports the crossword as solved, the error text is empty
        // and the solved part is the full total.
        TBoard empty = board("..",
                             "..");
        assertTrue(empty.fire());
        assertEquals("0", empty.getTotalCells());
        assertEquals("0 (0.0 %)", empty.getSolvedCells());
        assertEquals("", empty.getErrorCells());
        assertEquals(100, empty.getSolvedPart(100));
    }

    @Test
    public void hintShowsUnmarkedSolutionCells() throws IOException
    {
        TBoard board = board("#.",
                             ".#");
        // Setting hint 1 twice still shows both solution cells, so a second call does not switch
        // the hint off.
        board.setHint(1);
        board.setHint(1);
        assertEquals(2, paint(board).hints());
        // The cursor's cell is a solution cell here, and marking it takes it out of the hinted
        // cells.
        board.fire();
        assertEquals(1, paint(board).hints());
        board.setHint(0);
        assertEquals(0, paint(board).hints());
    }

    @Test
    public void aSolvedFieldIsGreenUnderTheBlackCursorFork() throws IOException
    {
        // A 1 x 1 board whose only cell is in the solution: its first fill is white before the
        // mark and green once fire solves it.
        TBoard board = board("#");
        assertEquals(0xffffff, (int) paint(board).fills.get(0));
        board.fire();
        List<Integer> fills = paint(board).fills;
        assertEquals(0x00ff00, (int) fills.get(0));
        // the fork, drawn last
        assertEquals(0x000000, (int) fills.get(fills.size() - 1));
    }

    @Test
    public void editDataRoundTripsAndIsIgnoredWhenShortOrOutOfRange() throws IOException
    {
        String[] rows = {"#..", ".#.", "..#"};
        TBoard board = board(rows);
        // Marks (1,1), a solution cell, then (0,1), an error, before the cell size and palette are
        // changed.
        board.fire();
        board.moveLeft();
        board.fire();
        board.setScale(2);
        board.setColor(1);
        TConfig config = new TConfig("edits");
        config.delete();
        config.open();
        board.saveEditData(config);
        // Record 2 is five bytes long and record 3 holds a cursor outside the 3 x 3 grid. Both
        // follow the good record 1.
        config.setRecord(-1, new byte[5]);
        config.setRecord(-1, new byte[] {3, -1, 5, 4, 0, 0});
        // Moves the read position back to record 1. Each loadEditData takes the next record, so
        // after three loads the index is 4.
        config.index = 1;
        TBoard restored = board(rows);
        restored.loadEditData(config);
        assertArrayEquals(saved(board), saved(restored));
        // Only (1,1) counts as found, which is 1 of 3 solution cells, or 33.3 %.
        assertEquals("1 (33.3 %)", restored.getSolvedCells());
        // Cursor column 1, row 1, cell size 6, palette 0, then two zero mark bytes.
        byte[] defaults = {1, 1, 6, 0, 0, 0};
        for (int i = 0; i < 2; i++)
        {
            // Records 2 and 3 are each rejected, leaving a fresh board at the defaults.
            TBoard ignored = board(rows);
            ignored.loadEditData(config);
            assertArrayEquals(defaults, saved(ignored));
        }
        assertEquals(4, config.index);
        config.close();
    }
}

/*
 * Starts the MIDlet in a headless emulator through Phone, presses keys and runs commands as a
 * player would, and checks the screens it shows. It reads back list entries and commands, form
 * texts, and board pixels counted by colour. Pixel colours are compared with the alpha byte masked
 * off. gridWidth turns the spread of grid-line pixels into columns times cell size plus one.
 * stop() ends the MIDlet after each test, and one test restarts it on the same store to check what
 * survives exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * What a player does, as the phone runs it: TJpcwMIDlet in the emulator, crosswords from
 * cfg.dat (Heart 10*10, House 15*15, Fir tree 40*36), what it shows read back from its screens.
 */
public class TJpcwMIDletTest
{
    private static final int SPLASH = 0x4080c0, SNOW = 0x80a0ff;
    // palette 0: grid lines, the cursor's column lines, hint cells
    private static final int GRID = 0xb0b0b0, CURSOR_COLUMN = 0xff0000, HINT = 0xc0ffc0;

    private Phone phone;

    @After
    public void stop() throws Exception
    {   // ends it here, or the next start would end it and save its state in the new store
        MIDletBridge.getMIDletAccess().destroyApp(true);
    }

    @Test
    public void startShowsTheSplashUntilAKeyThenTheList() throws Exception
    {
        phone = Phone.start(false);
        Canvas canvas = (Canvas) phone.await(null);
        assertEquals("TCanvas", canvas.getClass().getName());
        assertFalse(phone.access.isFullScreenMode());
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        int[] centre = new int[1];
        // Paints the canvas into a separate image up to 100 times, 20 ms apart, until the centre
        // pixel shows the splash colour.
        for (int i = 0; i < 100 && (centre[0] & 0xffffff) != SPLASH; i++, Thread.sleep(20))
        {
            phone.access.paint(image.getGraphics());
            image.getRGB(centre, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
        }
        assertEquals(SPLASH, centre[0] & 0xffffff);
        // A key ends the splash, and the list has to appear within 1.5 s of the press.
        long pressed = System.currentTimeMillis();
        phone.access.keyPressed('0');
        List list = (List) phone.await("Crosswords");
        assertTrue(System.currentTimeMillis() - pressed < 1500);
        assertEquals(3, list.size());
        assertEquals("10*10, Heart", list.getString(0));
        assertEquals("40*36, Fir tree", list.getString(2));
        // On a fresh store the first crossword is selected.
        assertEquals(0, list.getSelectedIndex());
        Vector commands = phone.access.getCurrentUI().getCommandsUI();
        String labels = "";
        // Each label is followed by a comma, in the order the emulator holds the commands.
        for (int i = 0; i < commands.size(); i++)
            labels += ((CommandUI) commands.elementAt(i)).getCommand().getLabel() + ",";
        assertEquals("Play,Details,Help,About,Information,Date Time,Exit,", labels);
    }

    /** From the first grid line to the last: columns * cell size + 1. */
    private int gridWidth() throws Exception
    {
        // For Heart at cell size 7, this gives 10 * 7 + 1 = 71 pixel columns.
        int[] grid = phone.columns(GRID);
        return grid[1] - grid[0] + 1;
    }

    @Test
    public void playOpensTheSelectedCrossword() throws Exception
    {
        phone = Phone.atList(false);
        phone.play(1);
        // House has 15 columns, so a width of 91 means a cell size of 6.
        assertEquals(15 * 6 + 1, gridWidth());
    }

    @Test
    public void keysMoveTheCursorAndStopAtTheEdges() throws Exception
    {
        phone = Phone.atList(false);
        phone.play(0);
        // from the middle (5,5): left past the edge, then an empty cell
        phone.keys("4444445");
        // Six presses of 2 take row 5 to row 0, one step past the edge, and 5 then marks (0,0),
        // the second error.
        phone.keys("2222225");
        // arrows: right and down onto filled cells (1,0) and (1,1)
        phone.key(-4);
        phone.key('5');
        phone.key(-2);
        phone.key('5');
        // to (9,9), then left and up to (8,8), both empty
        phone.keys("666666666888888888");
        phone.key('5');
        phone.key(-3);
        phone.key(-1);
        phone.key('5');
        // Key 9 opens the details form. It should show 2 found cells, (1,0) and (1,1), and 4
        // errors, at (0,5), (0,0), (9,9) and (8,8).
        phone.key('9');
        String details = phone.text("Crossword details");
        assertTrue(details, details.contains("Found cells: 2 (3.2 %)"));
        assertTrue(details, details.contains("Error cells: 4 (6.4 %)"));
    }

    @Test
    public void fireAndOtherKeysSetAndResetTheCell() throws Exception
    {
        phone = Phone.atList(false);
        phone.play(0);
        // (5,5) is set by 5, reset by fire, set by an unmapped key; (0,5) is an error
        phone.key('5');
        phone.key(-5);
        phone.key('a');
        // Five presses of 4 from (5,5) reach column 0, and 5 marks (0,5), the single error.
        phone.keys("444445");
        phone.key('9');
        String details = phone.text("Crossword details");
        assertTrue(details, details.contains("Found cells: 1 (1.6 %)"));
        assertTrue(details, details.contains("Error cells: 1 (1.6 %)"));
    }

    @Test
    public void zoomChangesTheCellSizeAndALargeFieldScrolls() throws Exception
    {
        phone = Phone.atList(false);
        phone.play(0);
        // Key 1 gives cell size 7 (10 * 7 + 1 = 71), and three presses of 3 end at size 5.
        phone.key('1');
        assertEquals(10 * 7 + 1, gridWidth());
        phone.keys("333");
        assertEquals(10 * 5 + 1, gridWidth());
        // Code -6 leaves the board; toList presses it again if a redraw puts the board back.
        phone.toList(-6);
        // Fir tree, 29 of 40 columns shown: the cursor's column stays put while the field scrolls,
        // and moves once the last column is shown
        phone.play(2);
        // The first pixel column in the cursor-column colour marks where the cursor's column is
        // drawn.
        int cursor = phone.columns(CURSOR_COLUMN)[0];
        phone.keys("66666");
        assertEquals(cursor, phone.columns(CURSOR_COLUMN)[0]);
        phone.keys("666");
        // After five presses that only scroll the field, three more move the drawn column by 3 * 6
        // pixels at cell size 6.
        assertEquals(cursor + 3 * 6, phone.columns(CURSOR_COLUMN)[0]);
    }

    @Test
    public void zeroCyclesThePalettes() throws Exception
    {
        phone = Phone.atList(false);
        phone.play(0);
        // These are the board's top-left pixel for each palette. The fifth value equals the first,
        // so four presses of 0 cycle back to palette 0.
        int[] labels = {0xe0b0a0, 0xe09080, 0xe07060, 0xe05040, 0xe0b0a0};
        for (int i = 0; i < labels.length; i++)
        {
            if (i > 0)
                phone.key('0');
            assertEquals(labels[i], phone.screen()[0]);
        }
    }

    @Test
    public void starShowsAndHidesTheSolution() throws Exception
    {
        phone = Phone.atList(false);
        phone.play(0);
        // Hint cells are counted by colour: none show before *, some after it, and none after a
        // second *.
        assertEquals(0, phone.count(HINT));
        phone.key('*');
        assertTrue(phone.count(HINT) > 0);
        phone.key('*');
        assertEquals(0, phone.count(HINT));
    }

    @Test
    public void snowFallsAndHashTurnsItOffAndOn() throws Exception
    {
        phone = Phone.atList(false);
        phone.play(0);
        // Falling snow changes the board between redraws, so two reads 300 ms apart differ and
        // snow pixels are found.
        int[] before = phone.screen();
        Thread.sleep(300);
        assertTrue(phone.count(SNOW) > 0);
        assertFalse(java.util.Arrays.equals(before, phone.screen()));
        phone.key('#');
        awaitSnow(false);
        phone.key('#');
        awaitSnow(true);
    }

    private void awaitSnow(boolean falling) throws Exception
    {   // # takes effect on the next redraw
        for (int i = 0; i < 50 && (phone.count(SNOW) > 0) != falling; i++)
            Thread.sleep(20);
        assertEquals(falling, phone.count(SNOW) > 0);
    }

    @Test
    public void detailsAndDateTimeReturnToWhereTheyCameFrom() throws Exception
    {
        phone = Phone.atList(false);
        phone.play(1);
        phone.keys("5");
        phone.key('9');
        String details = phone.text("Crossword details");
        // One mark at House's start cell is an error: 1 / 95 = 1.05 % is shown as 1.0.
        assertTrue(details, details.startsWith("Name: House  \nSize: 15*15  \nCells to be found: 95  \n"));
        assertTrue(details, details.contains("Error cells: 1 (1.0 %)"));
        phone.command("Back");
        phone.await(null);
        phone.key('7');
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the + 1; day and month are two digits.
        String date = String.format("Date: %02d.%02d.%d", now.get(Calendar.DAY_OF_MONTH),
            now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
        String dateTime = phone.text("Date and Time");
        assertTrue(dateTime, dateTime.startsWith(date));
        // The board was opened moments ago, so the solution time is still under ten seconds.
        assertTrue(dateTime, dateTime.contains("Total solution time: 00:00:0"));
        assertTrue(dateTime, dateTime.contains("Crossword was opened: 1 time(s)"));
        assertTrue(dateTime, dateTime.contains("Paint time:  "));
        phone.command("Back");
        phone.await(null);
        // From the list, Details and Date Time act on the selected crossword, and Back returns to
        // the list rather than the board.
        phone.toList(-6);
        ((List) phone.await("Crosswords")).setSelectedIndex(2, true);
        phone.command("Details");
        assertTrue(phone.text("Crossword details").startsWith("Name: Fir tree  \nSize: 40*36"));
        phone.command("Back");
        phone.command("Date Time");
        phone.await("Date and Time");
        phone.command("Back");
        phone.await("Crosswords");
    }

    @Test
    public void helpAboutAndInformationReturnToTheList() throws Exception
    {
        phone = Phone.atList(false);
        phone.command("Help");
        String help = phone.text("Help");
        assertTrue(help, help.startsWith("Dial, Left softkey: Open crosswords list\n"));
        assertTrue(help, help.contains("Key 7: Date and Time\n"));
        assertTrue(help, help.contains("Key 9: Crossword details\n"));
        assertTrue(help, help.endsWith("Key #: Snow on / off\n"));
        phone.command("Back");
        phone.command("About");
        String about = phone.text("About");
        assertTrue(about, about.startsWith("Version: "));
        assertTrue(about, about.endsWith(" 1.0  \nAuthor: John Doe, 2003-2006  \n"
            + "WWW: www.crossword-maker.example  \nEmail: author@crossword-maker.example  \n"));
        phone.command("Back");
        // Information runs from the phone's menu, with the menu screen current while it runs,
        // unlike the direct command calls above.
        phone.menu("Information");
        assertEquals("Crossword details: Three sample crosswords: a heart, a house and a fir tree  \n"
            + "Crossword generator details: 1.0  \n", phone.text("Information"));
        phone.command("Back");
        phone.await("Crosswords");
    }

    @Test
    public void softKeysAndDialLeaveTheBoardForTheList() throws Exception
    {
        phone = Phone.atList(false);
        // Each code is pressed on a freshly opened board, and each has to bring the list back.
        int[] keys = {-6, -7, -10, -11};
        for (int i = 0; i < keys.length; i++)
        {
            phone.play(0);
            phone.toList(keys[i]);
        }
        phone.play(0);
        // on this phone -1 is UP, and 21 and 22 mean nothing on MIDP 1
        phone.key(-1);
        phone.key(21);
        phone.key(22);
        assertTrue(phone.access.getCurrent() instanceof Canvas);
        // where -1 is no arrow, it is the dial key
        phone.toList(() -> phone.midlet.getClass().getMethod("keyPressed", int.class, int.class)
            .invoke(phone.midlet, -1, 0));
    }

    @Test
    public void midp2UsesTheNokiaCanvasTheSelectKeyAndCodes21And22() throws Exception
    {
        phone = Phone.start(true);
        // On a MIDP 2 profile the canvas is TNokiaCanvas in full-screen mode, whereas the MIDP 1
        // start shows TCanvas with full-screen mode off.
        assertEquals("TNokiaCanvas", phone.await(null).getClass().getName());
        assertTrue(phone.access.isFullScreenMode());
        phone.access.keyPressed('0');
        phone.await("Crosswords");
        // Waits out the 400 ms in which the list ignores input before -5 opens the selected
        // crossword.
        Thread.sleep(450);
        phone.key(-5);
        phone.await(null);
        // Codes 21 and 22 each leave the board here, whereas the MIDP 1 test shows they do nothing
        // there.
        phone.toList(21);
        phone.play(0);
        phone.toList(22);
    }

    @Test
    public void exitSavesAndTheNextStartRestores() throws Exception
    {
        phone = Phone.atList(false);
        phone.play(1);
        // The key 5 marks (7,7) and 6 moves to (8,7). Then 1 sets cell size 7, 0 selects the next
        // palette and # stops the snow, and each of these is checked after the restart.
        phone.keys("5610#");
        phone.toList(-6);
        phone.command("Exit");
        // Exit from the list ends this MIDlet, so it is no longer the current one.
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        // The restart reuses the emulator and its memory store, so the state saved at exit is read
        // back.
        phone = Phone.restart();
        phone.await(null);
        phone.access.keyPressed('0');
        List list = (List) phone.await("Crosswords");
        assertEquals(1, list.getSelectedIndex());
        phone.command("Play");
        phone.await(null);
        assertEquals(15 * 7 + 1, gridWidth());
        assertEquals(0xe09080, phone.screen()[0]);
        assertEquals(0, phone.count(SNOW));
        phone.key('7');
        // The open count goes from 1 to 2 across the restart.
        assertTrue(phone.text("Date and Time").contains("Crossword was opened: 2 time(s)"));
        phone.command("Back");
        phone.await(null);
        // the mark at (7,7) is kept, and the cursor is on (8,7): one more error
        phone.key('5');
        phone.key('9');
        // Two errors out of 95 give 2.1 %.
        assertTrue(phone.text("Crossword details").contains("Error cells: 2 (2.1 %)"));
    }
}

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.ui.CommandUI;

/**
 * The tests' phone: TJpcwMIDlet in MicroEmulator's Headless, driven by keys and commands. The
 * MIDlet's classes come from the emulator's class loader, so its fields are read by reflection.
 */
class Phone
{
    final Object midlet = MIDletBridge.getCurrentMIDlet();
    final DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();

    /** A new emulator with an empty memory record store, as a MIDP 1 or a MIDP 2 phone. */
    static Phone start(boolean midp2)
    {
        if (midp2)
            System.setProperty("microedition.profiles", "MIDP-2.0");
        else
            System.clearProperty("microedition.profiles");
        Headless.main(new String[] {"--rms", "memory", "TJpcwMIDlet"});
        return new Phone();
    }

    /** The MIDlet again, on the same emulator and record store. */
    static Phone restart()
    {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return new Phone();
    }

    /** Starts, cuts the splash short with a key and waits for the crossword list. */
    static Phone atList(boolean midp2) throws Exception
    {
        Phone phone = start(midp2);
        phone.await(null);
        phone.access.keyPressed('0');
        phone.await("Crosswords");
        return phone;
    }

    /** Waits for the screen with this title, or for the canvas where it is null. */
    Displayable await(String title) throws Exception
    {
        for (int i = 0; i < 500; i++, Thread.sleep(20))
        {
            Displayable d = access.getCurrent();
            if (title == null ? d instanceof Canvas : d != null && title.equals(d.getTitle()))
                return d;
        }
        throw new AssertionError("no screen " + title + ", showing " + access.getCurrent());
    }

    /** Presses a key and waits until the MIDlet has done what it asked for. */
    void key(int keyCode) throws Exception
    {
        access.keyPressed(keyCode);
        idle();
    }

    void keys(String keyChars) throws Exception
    {
        for (int i = 0; i < keyChars.length(); i++)
            key(keyChars.charAt(i));
    }

    interface Press
    {
        void run() throws Exception;
    }

    void toList(int keyCode) throws Exception
    {
        toList(() -> access.keyPressed(keyCode));
    }

    /**
     * Leaves the board for the list. A redraw under way at that moment puts the board back (a race
     * in the MIDlet), so once no redraw is left, a board still shown gets the press again.
     */
    void toList(Press press) throws Exception
    {
        for (int i = 0; i < 2 && !(access.getCurrent() instanceof List); i++)
        {
            press.run();
            idle();
            long tick = (Long) field("tickCounter");
            for (int k = 0; (Long) field("tickCounter") < tick + 2; k++, Thread.sleep(10))
                if (k == 500)
                    throw new AssertionError("the worker is stuck");
            events();
        }
        await("Crosswords");
    }

    /** Runs the command with this label on the current screen. */
    void command(String label) throws Exception
    {
        Displayable d = access.getCurrent();
        Command c = find(label);
        // the list ignores commands for 400 ms after it shows
        Thread.sleep(450);
        access.commandAction(c, d);
        if (MIDletBridge.getCurrentMIDlet() == midlet)
            idle();
    }

    /** Runs a list command as this phone's own menu does: the menu is current while it runs. */
    void menu(String label) throws Exception
    {
        CommandManager.getInstance().commandAction(CommandManager.CMD_MENU);
        List menu = (List) await("Menu");
        for (int i = 0; i < menu.size(); i++)
            if (menu.getString(i).equals(label))
                menu.setSelectedIndex(i, true);
        Command select = find("Select");
        Thread.sleep(450);
        access.getDisplay().callSerially(() -> access.commandAction(select, menu));
        idle();
    }

    private Command find(String label)
    {
        Vector commands = access.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++)
            if (((CommandUI) commands.elementAt(i)).getCommand().getLabel().equals(label))
                return ((CommandUI) commands.elementAt(i)).getCommand();
        throw new AssertionError("no command " + label + " on " + access.getCurrent().getTitle());
    }

    /** Opens the crossword at this list index. */
    void play(int index) throws Exception
    {
        ((List) await("Crosswords")).setSelectedIndex(index, true);
        command("Play");
        await(null);
    }

    /** Waits for the events, then for the worker's action and the screen it shows. */
    void idle() throws Exception
    {
        events();
        for (int i = 0; !done(); i++, Thread.sleep(10))
            if (i == 500)
                throw new AssertionError("the worker is still busy");
        events();
    }

    private boolean done() throws Exception
    {
        synchronized (midlet)
        {
            return ((Integer) field("pendingAction")) == 0 && ((Integer) field("currentAction")) == 0;
        }
    }

    /** Waits until the display has handled the events queued so far. */
    private void events() throws Exception
    {
        CountDownLatch handled = new CountDownLatch(1);
        access.getDisplay().callSerially(handled::countDown);
        handled.await(5, TimeUnit.SECONDS);
    }

    /** The StringItems of a form, each label followed by its text. */
    String text(String title) throws Exception
    {
        Form form = (Form) await(title);
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < form.size(); i++)
            if (form.get(i) instanceof StringItem)
                s.append(form.get(i).getLabel()).append(((StringItem) form.get(i)).getText());
        return s.toString();
    }

    /** The board, RGB, read while the worker waits for it to be shown: no drawing is half done. */
    int[] screen() throws Exception
    {
        Image image = (Image) field("offscreen");
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        for (int i = 0; i < 5000; i++, Thread.sleep(1))
            synchronized (image)
            {
                if ((Boolean) field("repaintPending"))
                {
                    image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
                    for (int k = 0; k < rgb.length; k++)
                        rgb[k] &= 0xffffff;
                    return rgb;
                }
            }
        throw new AssertionError("the board is not drawn");
    }

    int count(int color) throws Exception
    {
        return columns(color)[2];
    }

    /** The first and last column that holds this colour on the board, and how many pixels do. */
    int[] columns(int color) throws Exception
    {
        int[] rgb = screen();
        int width = ((Image) field("offscreen")).getWidth();
        int[] found = {Integer.MAX_VALUE, -1, 0};
        for (int i = 0; i < rgb.length; i++)
            if (rgb[i] == color)
            {
                found[0] = Math.min(found[0], i % width);
                found[1] = Math.max(found[1], i % width);
                found[2]++;
            }
        return found;
    }

    Object field(String name) throws Exception
    {
        Field f = midlet.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(midlet);
    }
}

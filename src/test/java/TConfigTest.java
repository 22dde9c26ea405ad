/*
 * Tests TConfig against an emulator record store. It checks that int, long, String and byte[]
 * records are appended with id -1, read back and overwritten by id, and that a missing or too
 * short record yields the caller's default. It also checks that the static helpers write ints and
 * chars big-endian at an offset and read them back. Each test opens a store that was deleted
 * first, so record ids start at 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * TConfig: records of each type in a record store, their defaults, and the static conversions.
 */
public class TConfigTest
{
    @BeforeClass
    public static void emulator()
    {   // record stores need the emulator
        Headless.main(new String[0]);
    }

    private static TConfig open(String name)
    {
        // Deleting before opening clears whatever an earlier run left, so the first record added
        // is read as id 1.
        TConfig config = new TConfig(name);
        config.delete();
        config.open();
        return config;
    }

    @Test
    public void recordsOfEachTypeAreAddedSetByIdAndDeleted()
    {
        TConfig config = open("types");
        // Id -1 appends, and the four records get ids 1 to 4 in the order they are added.
        config.setRecord(-1, -7);
        config.setRecord(-1, 0x123456789aL);
        config.setRecord(-1, "Fir tree");
        config.setRecord(-1, new byte[] {1, 2, 3});
        assertEquals(-7, config.getRecord(1, 0));
        assertEquals(0x123456789aL, config.getRecord(2, 0L));
        assertEquals("Fir tree", config.getRecord(3, ""));
        assertArrayEquals(new byte[] {1, 2, 3}, config.getRecord(4, (byte[]) null));
        // A positive id overwrites that record, even with a value of another length, such as three
        // bytes replaced by one.
        config.setRecord(1, 42);
        config.setRecord(2, -1L);
        config.setRecord(3, "Heart");
        config.setRecord(4, new byte[] {9});
        assertEquals(42, config.getRecord(1, 0));
        assertEquals(-1L, config.getRecord(2, 0L));
        assertEquals("Heart", config.getRecord(3, ""));
        assertArrayEquals(new byte[] {9}, config.getRecord(4, (byte[]) null));
        config.close();
        // Once the store has been deleted and reopened there is no record 1, so the default 5
        // comes back.
        config.delete();
        config.open();
        assertEquals(5, config.getRecord(1, 5));
        config.close();
    }

    @Test
    public void missingOrShortRecordsGiveTheDefault()
    {
        TConfig config = open("defaults");
        assertEquals(5, config.getRecord(1, 5));
        assertEquals(5L, config.getRecord(1, 5L));
        assertEquals("none", config.getRecord(1, "none"));
        assertNull(config.getRecord(1, (byte[]) null));
        // Record 1 has 3 bytes, too short for an int, and record 2 holds an int's bytes, too short
        // for a long. Both reads give the default.
        config.setRecord(-1, new byte[3]);
        config.setRecord(-1, 7);
        config.setRecord(-1, "");
        config.setRecord(-1, (String) null);
        assertEquals(5, config.getRecord(1, 5));
        assertEquals(5L, config.getRecord(2, 5L));
        assertEquals("none", config.getRecord(3, "none"));
        // A null string is stored so that it reads back as a single NUL character rather than as
        // the default.
        assertEquals("\0", config.getRecord(4, "none"));
        config.close();
    }

    @Test
    public void intsAndCharsConvertToBigEndianBytesAndBack()
    {
        byte[] buffer = new byte[6];
        // Writes the most significant byte first at offset 1 and leaves bytes 0 and 5 at zero.
        TConfig.intToBytes(buffer, 1, 0x12a4b6c8);
        assertArrayEquals(new byte[] {0, 0x12, (byte) 0xa4, (byte) 0xb6, (byte) 0xc8, 0}, buffer);
        assertEquals(0x12a4b6c8, TConfig.bytesToInt(buffer, 1));
        byte[] bytes = new byte[8];
        TConfig.charsToBytes(bytes, 2, "-a\u00e9\u20ac".toCharArray(), 1, 3);
        assertArrayEquals(new byte[] {0, 0, 0, 'a', 0, (byte) 0xe9, 0x20, (byte) 0xac}, bytes);
        char[] chars = new char[4];
        // Reads three chars from byte offset 2 into chars[1] to chars[3]. chars[0] keeps its zero.
        TConfig.bytesToChars(bytes, 2, 3, chars, 1);
        assertEquals("\0a\u00e9\u20ac", new String(chars));
    }
}

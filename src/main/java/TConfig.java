/*
 * Wraps one named RMS record store and converts byte arrays, strings, ints and longs to and from
 * record bytes, all big-endian with two bytes per char. open must run before any record call,
 * since recordStore stays null until then, and close ends the session. Store errors are caught:
 * getters return the caller's default, while setters, open, close and delete print the message. A
 * negative index appends a record and any other replaces that record id; the public index field
 * lets callers step through records in order, as TBoard.loadEditData does.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class TConfig
{
    public int offset = 0;
    private String storeName = null;
    private RecordStore recordStore = null;

    /**
     * Position for callers that read records in sequence; this class never changes it.
     */
    public int index = 0;

    /**
     * Unpacks count big-endian chars from byte pairs starting at buffer[index] into target from
     * offset; bytes 1 and 2 give char 258.
     */
    public static void bytesToChars(byte[] buffer, int index, int count,
        char[] target, int offset)
    {
        for (int i = 0; i < count; i++)
            target[i+offset] = (char)(((buffer[(i << 1) + index] & 255) << 8) |
                (buffer[(i << 1) + index + 1] & 255));
    }

    /**
     * Joins four bytes from index, high byte first; masking with 255 stops sign extension, so
     * bytes 0, 0, 1, 2 give 258 and four bytes of 255 give -1.
     */
    public static int bytesToInt(byte[] buffer, int index)
    {
        int i;
        int n = 0;
        for (i = 0; i < 4; i++)
            n = (n << 8) | (buffer[i+index] & 255);
        return n;
    }

    /**
     * Inverse of bytesToChars: writes each char high byte first, two bytes per char from index.
     */
    public static void charsToBytes(byte[] target, int index, char[] source,
        int offset, int count)
    {
        for (int i = 0; i < count; i++)
        {   char ch = source[i+offset];
            target[(i << 1) + index] = (byte)((ch >> 8) & 255);
            target[(i << 1) + index + 1] = (byte)(ch & 255);
        }
    }

    public TConfig(String storeName)
    {
        this.storeName = storeName;
    }

    public void close()
    {
        try { recordStore.closeRecordStore(); }
        catch (RecordStoreException e) { System.out.println(e.getMessage()); }
    }

    public void delete()
    {
        try { RecordStore.deleteRecordStore(storeName); }
        catch (RecordStoreException e) { System.out.println(e.getMessage()); }
    }

    /**
     * Returns the raw record, or defValue when the store throws, for instance on an unknown id.
     */
    public byte[] getRecord(int index, byte[] defValue)
    {
        try { return recordStore.getRecord(index); }
        catch (RecordStoreException e) { return defValue; }
    }

    /**
     * Decodes byte pairs into chars; an odd trailing byte is dropped, a one-byte record yields an
     * empty string, and a missing record yields defValue.
     */
    public String getRecord(int index, String defValue)
    {
        try
        {   byte[] buffer = recordStore.getRecord(index);
            if (buffer != null && buffer.length >= 1)
            {   char[] buf = new char[buffer.length >> 1];
                for (int i = 0; i < buf.length; i++)
                    buf[i] = (char)(((buffer[i << 1] & 255) << 8) |
                        (buffer[(i << 1) + 1] & 255));
                return new String(buf);
            }
            else
                return defValue;
        }
        catch (RecordStoreException e) { return defValue; }
    }

    /**
     * Reads the first 8 bytes big-endian; shorter records give defValue and extra bytes are
     * ignored.
     */
    public long getRecord(int index, long defValue)
    {
        try
        {   byte[] buffer = recordStore.getRecord(index);
            if (buffer != null && buffer.length >= 8)
            {   long l = 0;
                for (int i = 0; i < 8; i++)
                    l = (l << 8) | (buffer[i] & 255);
                return l;
            }
            else
                return defValue;
        }
        catch (RecordStoreException e) { return defValue; }
    }

    /**
     * Same with 4 bytes, matching setRecord(int, int).
     */
    public int getRecord(int index, int defValue)
    {
        try
        {   byte[] buffer = recordStore.getRecord(index);
            if (buffer != null && buffer.length >= 4)
            {   int n = 0;
                for (int i = 0; i < 4; i++)
                    n = (n << 8) | (buffer[i] & 255);
                return n;
            }
            else
                return defValue;
        }
        catch (RecordStoreException e) { return defValue; }
    }

    /**
     * Writes n as four big-endian bytes at index, lowest byte into the last slot; 258 becomes 0,
     * 0, 1, 2.
     */
    public static void intToBytes(byte[] buffer, int index, int n)
    {
        int i;
        for (i = 3; i >= 0; i--)
        {   buffer[i+index] = (byte)(n & 255);
            n >>= 8;
        }
    }

    /**
     * The true flag creates the store when it does not exist yet.
     */
    public void open()
    {
        try { recordStore = RecordStore.openRecordStore(storeName, true); }
        catch (RecordStoreException e) { System.out.println(e.getMessage()); }
    }

    /**
     * Stores the bytes as they are; a null buffer writes nothing.
     */
    public void setRecord(int index, byte[] buffer)
    {
        try
        {   if (buffer != null)
                if (index < 0) recordStore.addRecord(buffer, 0, buffer.length);
                else recordStore.setRecord(index, buffer, 0, buffer.length);
        }
        catch (RecordStoreException e) { System.out.println(e.getMessage()); }
    }

    public void setRecord(int index, String str)
    {
        // A null string is stored as one NUL char, two zero bytes, so it reads back as a one-char
        // string rather than defValue.
        try
        {   if (str == null) str = new String("\0");
            byte[] buffer = new byte[str.length() << 1];
            for (int i = 0; i < buffer.length >> 1; i++)
            {   char c = str.charAt(i);
                buffer[i << 1] = (byte)((c >> 8) & 255);
                buffer[(i << 1) + 1] = (byte)(c & 255);
            }
            if (index < 0) recordStore.addRecord(buffer, 0, buffer.length);
            else recordStore.setRecord(index, buffer, 0, buffer.length);
        }
        catch (RecordStoreException e) { System.out.println(e.getMessage()); }
    }

    /**
     * Writes 8 big-endian bytes, the format getRecord(int, long) reads.
     */
    public void setRecord(int index, long n)
    {
        try
        {   byte[] buffer = new byte[8];
            for (int i = 7; i >= 0; i--)
            {   buffer[i] = (byte)(n & 255);
                n >>= 8;
            }
            if (index < 0) recordStore.addRecord(buffer, 0, buffer.length);
            else recordStore.setRecord(index, buffer, 0, buffer.length);
        }
        catch (RecordStoreException e) { System.out.println(e.getMessage()); }
    }

    /**
     * 4-byte version, read back by getRecord(int, int) or bytesToInt.
     */
    public void setRecord(int index, int n)
    {
        try
        {   byte[] buffer = new byte[4];
            for (int i = 3; i >= 0; i--)
            {   buffer[i] = (byte)(n & 255);
                n >>= 8;
            }
            if (index < 0) recordStore.addRecord(buffer, 0, buffer.length);
            else recordStore.setRecord(index, buffer, 0, buffer.length);
        }
        catch (RecordStoreException e) { System.out.println(e.getMessage()); }
    }
}

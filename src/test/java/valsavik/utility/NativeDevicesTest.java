package valsavik.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The JNI devices on the stand-in native libraries of stubs/native (built by mvn, found through
 * java.library.path; the card and the printer name kept in the files that surefire's environment
 * names).
 */
class NativeDevicesTest {

    @Test
    void smartCardWriteReadBack() {
        CSCard card = new CSCard();
        assertEquals(0, card.smartCastleOpen());
        assertTrue(card.smartCastleWriteSle4428("TESSERA 0042") > 0);
        assertEquals("TESSERA 0042", card.smartCastleReadSle4428(0));
        assertEquals("0042", card.smartCastleReadSle4428(8));
        assertEquals(0, card.smartCastleClose());

        System.loadLibrary("smartlib"); // CSSmartCard's caller loads the library
        assertEquals(0, CSSmartCard.smart_open(1));
        byte[] t = new byte[12];
        assertEquals(12, CSSmartCard.smart_read_sle4428(t, 12));
        assertEquals("TESSERA 0042", new String(t, StandardCharsets.US_ASCII));
        assertEquals(3, CSSmartCard.smart_write_sle4428("ABC".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(0, CSSmartCard.smart_close());
        assertEquals(0, CSSmartCard.smart_castle_open());
        t = new byte[5];
        assertEquals(5, CSSmartCard.smart_castle_read_sle4428(t, 5));
        assertEquals("ABCSE", new String(t, StandardCharsets.US_ASCII));
        assertEquals(0, CSSmartCard.smart_castle_close());
        assertEquals(-1, CSSmartCard.smart_read_i2c(t, 5)); // closed
    }

    @Test
    void defaultPrinterSetAndGet() {
        new File(System.getenv("CSNATIVELIB_PRINTER")).delete();
        assertNull(CSNativeLib.getDefaultPrinter());
        assertTrue(CSNativeLib.setDefaultPrinter("PDF"));
        assertEquals("PDF", CSNativeLib.getDefaultPrinter());
    }
}

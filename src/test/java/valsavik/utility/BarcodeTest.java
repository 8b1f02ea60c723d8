package valsavik.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

class BarcodeTest {

    /** Reads the barcode in img back with ZXing. */
    static Result decode(BufferedImage img) throws Exception {
        return new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(img))),
                Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }

    static BufferedImage draw(int type, String data, boolean checksum) {
        BufferedImage img = new BufferedImage(1000, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 1000, 200);
        CSBarcode.drawBarcode(type, g, data, new Rectangle2D.Double(100, 20, 800, 160), false, checksum);
        g.dispose();
        return img;
    }

    @Test
    void eachTypeDecodesBackToItsInput() throws Exception {
        Object[][] cases = {
            {CSBarcode.COD128, "Abc-123", "CODE_128", "Abc-123"},
            {CSBarcode.COD128A, "ABC 123", "CODE_128", "ABC 123"},
            {CSBarcode.COD128B, "valsavik 42", "CODE_128", "valsavik 42"},
            {CSBarcode.COD128C, "12345678", "CODE_128", "12345678"},
            {CSBarcode.COD128E, "12345678901231", "CODE_128", "0112345678901231"},
            {CSBarcode.COD39, "CODE39 X", "CODE_39", "CODE39 X"},
            {CSBarcode.ITF, "12345", "ITF", "012345"},
            {CSBarcode.CODABAR, "A123456B", "CODABAR", "123456"},
            {99, "OTHER", "CODE_39", "OTHER"},
        };
        for (Object[] c : cases) {
            Result r = decode(draw((Integer) c[0], (String) c[1], false));
            assertEquals(c[2], r.getBarcodeFormat().toString(), "type " + c[0]);
            assertEquals(c[3], r.getText(), "type " + c[0]);
        }
    }

    @Test
    void itfWithCheckDigitPadsDigitsAndCheckDigitToAnEvenCount() throws Exception {
        // barbecue's check digit: the sum of the digits weighted 3,1,3,... from the right, mod 10
        assertEquals("012342", decode(draw(CSBarcode.ITF, "1234", true)).getText());
        assertEquals("123453", decode(draw(CSBarcode.ITF, "12345", true)).getText());
    }

    @Test
    void itfEncodingMapsDigitPairsToFontCharacters() {
        assertEquals("(B{Sd)", CSBarcode.getITFEncoding("0012"));
        assertEquals("(JjOc)", CSBarcode.getITFEncoding(" 123 "));
        assertEquals("(Gm)", CSBarcode.getITFEncoding("99"));
        assertEquals("", CSBarcode.getITFEncoding("  "));
    }
}

package valsavik.client;

import valsavik.utility.CSBarcode;
import valsavik.utility.JRBarcode;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import net.sf.jasperreports.engine.JRRenderable;

/**
 * Barcode dei report scritti per il vecchio helper di iReport
 * (it.businesslogic.ireport.barcode.BcImage.getBarcodeImage), le cui espressioni JRUtils.precompile
 * riscrive in getInstance con gli stessi argomenti. Il barcode e' disegnato da CSBarcode nel
 * rettangolo dell'elemento; e' Serializable (JRRenderable), quindi viaggia nel report riempito
 * fino all'applet.
 */
public class JRBarcode2 extends JRBarcode {

    private static final long serialVersionUID = 1L;

    /**
     * Tipi del vecchio helper (indice: 1 2of7, 2 3of9, 3 Bookland, 4 Codabar, 5 Code128, 6 Code128A,
     * 7 Code128B, 8 Code128C, 9 Code39, 10 EAN128, 11 EAN13, 12 GTIN, 13-14 Int2of5, 15 Monarch,
     * 16 NW7, 17 PDF417, 18 SCC14, 19 SIN, 20 SSCC18, 21-22 Std2of5, 23 UCC128, 24 UPCA, 25 USD3,
     * 26 USD4, 27 USPS) -> tipi di CSBarcode. -1: nessun corrispondente, CSBarcode usa Code 39.
     */
    static final int[] TIPI = {-1, CSBarcode.CODABAR, CSBarcode.COD39, -1, CSBarcode.CODABAR,
            CSBarcode.COD128B, CSBarcode.COD128A, CSBarcode.COD128, CSBarcode.COD128C, CSBarcode.COD39,
            CSBarcode.COD128E, -1, -1, CSBarcode.ITF, CSBarcode.ITF, CSBarcode.CODABAR,
            CSBarcode.CODABAR, -1, -1, -1, -1, -1, -1, -1, -1, CSBarcode.COD39, CSBarcode.CODABAR, -1};

    private final int tipoCS;
    private final String testo;
    private final boolean showText;
    private final boolean checkSum;

    JRBarcode2(int tipoCS, String testo, boolean showText, boolean checkSum) {
        super(tipoCS, testo, showText);
        this.tipoCS = tipoCS;
        this.testo = testo;
        this.showText = showText;
        this.checkSum = checkSum;
    }

    /**
     * Come getBarcodeImage(type, text, showText, checkSum) del vecchio helper. Il tipo 0 o un testo
     * null non danno immagine.
     */
    public static JRRenderable getInstance(int type, Object aText, boolean showText, boolean checkSum) {
        if (type == 0 || aText == null) return null;
        int tipo = (type > 0 && type < TIPI.length) ? TIPI[type] : -1;
        return new JRBarcode2(tipo, aText.toString(), showText, checkSum);
    }

    /**
     * Forma lunga del vecchio helper: applicationIdentifier, width e height non hanno corrispondente
     * in CSBarcode (la misura e' quella dell'elemento del report).
     */
    public static JRRenderable getInstance(int type, Object aText, boolean showText, boolean checkSum,
            String applicationIdentifier, int width, int height) {
        return getInstance(type, aText, showText, checkSum);
    }

    public void render(Graphics2D grx, Rectangle2D rectangle) {
        CSBarcode.drawBarcode(tipoCS, grx, testo, rectangle, showText, checkSum);
    }
}

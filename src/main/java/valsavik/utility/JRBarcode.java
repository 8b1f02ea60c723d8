/*
 * Wraps barcode data as a JasperReports renderable that draws itself on request: the type, data
 * and text flag are fixed at construction and passed unchanged to CSBarcode.drawBarcode each time
 * the report calls render with a target area.
 */
package valsavik.utility;

import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

import net.sf.jasperreports.engine.JRRenderable;

public class JRBarcode implements JRRenderable {

    private static final long serialVersionUID = 1L;

    String data;
    int tipo;

    boolean drawText = false;

    public JRBarcode(int tipo, String data, boolean drawText) {
        this.drawText = drawText;

        this.tipo = tipo;
        this.data = data;
    }

    public JRBarcode(int tipo, String data) {
        // Delegates with drawText false, so no text is drawn with the barcode.
        this(tipo, data, false);
    }

    public byte getType() {
        return 1;
    }

    public Dimension2D getDimension() {
        return null;
    }

    public byte[] getImageData() {
        return null;
    }

    public byte getImageType() {
        return 0;
    }

    public String getId() {
        return null;
    }

    public void render(Graphics2D grx, Rectangle2D rectangle) {
        // Any drawing failure is printed, not rethrown, so the report still completes.
        try {
            CSBarcode.drawBarcode(tipo, grx, data, rectangle, drawText, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

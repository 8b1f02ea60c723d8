package valsavik.charts;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.sql.Date;
import java.util.PropertyResourceBundle;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valsavik.TestDb;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;

class ChartsTest {

    @TempDir
    File dir;

    /** Writes the chart as PNG and reads it back. */
    static BufferedImage png(Object chart) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (chart instanceof LeveyJenningsChart) ((LeveyJenningsChart) chart).writeBufferedImageAsPNG(out, 500, 300);
        else ((TrendChart) chart).writeBufferedImageAsPNG(out, 500, 300);
        return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    void leveyJenningsStatisticsAndPicture() throws Exception {
        CSSession session = new CSPrjContext(TestDb.csjIni(dir).getPath()).createSession(0);
        session.setLocalStrings(new PropertyResourceBundle(new StringReader(
                "shortDisplayDateFormat=dd/MM\ncq.vmin=Min\ncq.vmax=Max\ncq.vmed=Media\ncq.vteo=Teorico\ncq.ds=DS\ncq.cv=CV")));
        Vector giorni = new Vector(), valori = new Vector();
        String[] v = {"10", "12", "11", " 13", "9"};
        for (int i = 0; i < v.length; i++) {
            giorni.add(Date.valueOf("2024-03-0" + (i + 1)));
            valori.add(v[i]);
        }
        LeveyJenningsChart lj = new LeveyJenningsChart(session, giorni, valori, 8, 14, 10.5);
        assertTrue(lj.isValid());
        assertEquals(11, lj.VMed, 1e-9);
        assertEquals(Math.sqrt(2.5), lj.DS, 1e-9);           // sample SD, n-1
        assertEquals(100 * Math.sqrt(2.5) / 11, lj.CV, 1e-9); // percent of the mean
        BufferedImage img = png(lj);
        assertEquals(0.5, lj.Bias, 1e-9);                   // mean - theoretical value
        assertEquals(500, img.getWidth());
        // the outer band (8..14) is green, the inner band (9.25..12.25) light green
        assertEquals(0x00c800, img.getRGB(lj.BLeft + 5, lj.yConv(13.5)) & 0xffffff);
        assertEquals(0x80ff80, img.getRGB(lj.BLeft + 5, lj.yConv(9.5)) & 0xffffff);

        Vector uno = new Vector();
        uno.add("10");
        LeveyJenningsChart one = new LeveyJenningsChart(session, new Vector(giorni.subList(0, 1)), uno, 8, 14, 10.5);
        assertFalse(one.isValid());
        assertNull(one.getBufferedImageChart(500, 300));
        session.close();
    }

    @Test
    void trendChartScaleAndPicture() throws Exception {
        Vector punti = new Vector();
        double[] v = {5, 7, 9, 6};
        for (int i = 0; i < v.length; i++) punti.add(new TrendChart.MyObject("0" + (i + 1) + "/03", v[i]));
        TrendChart tc = new TrendChart(punti, 4, 8);
        BufferedImage img = png(tc);
        // axis from the values and the normal range, padded by a tenth of the span
        assertEquals(9.5, tc.vmax, 1e-9);
        assertEquals(3.5, tc.vmin, 1e-9);
        assertEquals(4, tc.dots.size());
        // the normal range 4..8 is green, above it red
        assertEquals(0x9ccf9c, img.getRGB(tc.leftScale + 20, tc.graphicValue(6.5)) & 0xffffff);
        assertEquals(0xe16161, img.getRGB(tc.leftScale + 20, tc.graphicValue(9.2)) & 0xffffff);
        png(tc); // drawn again: same scale and points
        assertEquals(9.5, tc.vmax, 1e-9);
        assertEquals(4, tc.dots.size());
        assertFalse(new TrendChart(new Vector(punti.subList(0, 1)), 4, 8).isValid());
    }
}

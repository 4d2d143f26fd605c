/*
 * Builds a two-page PDF in memory with HeaderFooterPageEvent registered on the writer, then reads
 * each page's text back to check the header, the footer with the current year and a "Page n of 2"
 * mark.
 */
package com.dev.misterj.geotool.uitls;

import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HeaderFooterPageEventTest {

    @Test
    public void everyPageCarriesTheHeaderAndPageNOfTheTotal() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        // Registered before the document opens so that the first page's events reach it.
        writer.setPageEvent(new HeaderFooterPageEvent(RuntimeEnvironment.getApplication()));
        document.open();
        document.add(new Paragraph("first"));
        document.newPage();
        document.add(new Paragraph("second"));
        // The total of 2 can only be known once the last page is done, at close.
        document.close();

        PdfReader reader = new PdfReader(out.toByteArray());
        // PdfReader counts pages from 1.
        for (int page = 1; page <= 2; page++) {
            String text = PdfTextExtractor.getTextFromPage(reader, page);
            assertTrue(text, text.contains("GeoTool\nFull Report"));
            // The year comes from the clock, so the expected footer follows the year the test runs
            // in.
            assertTrue(text, text.contains(Calendar.getInstance().get(Calendar.YEAR) + "© Generated with GeoTool"));
            assertTrue(text, text.contains("Page " + page + " of 2"));
        }
    }
}

/*
 * Draws a logo-and-title header and a footer with the year, "Page n of" and the total page count,
 * at the end of each PDF page. The total is unknown while pages are written, so onOpenDocument
 * creates a small template and wraps it in an Image. Every footer places that same Image, and
 * onCloseDocument writes the number into the template, which fills all the placeholders at once.
 * onOpenDocument must therefore run before the first onEndPage, or total is still null.
 */
package com.dev.misterj.geotool.uitls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dev.misterj.geotool.R;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Calendar;

public class HeaderFooterPageEvent extends PdfPageEventHelper {
    /**
     * Used only to load the logo drawable for the header.
     */
    Context context;

    public HeaderFooterPageEvent(Context context) {
        this.context = context;
    }

    /**
     * The PdfTemplate that contains the total amount of pages.
     */
    private PdfTemplate template;
    /**
     * The image that will contain the total number of pages.
     */
    private Image total;

    public void onOpenDocument(PdfWriter writer, Document document) {
        // create a template that will later hold the total page count
        template = writer.getDirectContent().createTemplate(30, 16);
        try {
            total = Image.getInstance(template);
            // Marking the placeholder as an artifact keeps it out of the tagged content structure
            // of the PDF.
            total.setRole(PdfName.ARTIFACT);
        } catch (DocumentException de) {
            // The overridden page-event methods cannot declare checked exceptions, so
            // DocumentException is rethrown wrapped in iText's unchecked ExceptionConverter.
            throw new ExceptionConverter(de);
        }
    }

    public void onEndPage(PdfWriter writer, Document document) {
        addHeader(writer);
        addFooter(writer);
    }

    private void addHeader(PdfWriter writer){
        PdfPTable header = new PdfPTable(2);
        try {
            // set defaults
            header.setWidths(new int[]{2, 24});
            header.setTotalWidth(527);
            header.setLockedWidth(true);
            header.getDefaultCell().setFixedHeight(40);
            header.getDefaultCell().setBorder(Rectangle.BOTTOM);
            header.getDefaultCell().setBorderColor(BaseColor.LIGHT_GRAY);

            // add image
            Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The logo is decoded and PNG-encoded again for each page, since this runs from
            // onEndPage.
            defaultBitmap.compress(Bitmap.CompressFormat.PNG, 100 , stream);
            header.addCell(Image.getInstance(stream.toByteArray()));

            // add text
            PdfPCell textCell = new PdfPCell();
            textCell.setPaddingBottom(15);
            textCell.setPaddingLeft(10);
            textCell.setBorder(Rectangle.BOTTOM);
            textCell.setBorderColor(BaseColor.LIGHT_GRAY);
            textCell.addElement(new Phrase("GeoTool", new Font(Font.FontFamily.HELVETICA, 12)));
            textCell.addElement(new Phrase("Full Report", new Font(Font.FontFamily.HELVETICA, 8)));
            header.addCell(textCell);

            // write content
            header.writeSelectedRows(0, -1, 34, 803, writer.getDirectContent());

        }catch (DocumentException de) {
            throw new ExceptionConverter(de);
        }catch (MalformedURLException de) {
            throw new ExceptionConverter(de);
        }catch (IOException de) {
            throw new ExceptionConverter(de);
        }
    }

    private void addFooter(PdfWriter writer){
        PdfPTable footer = new PdfPTable(3);
        try {
            // set defaults
            footer.setWidths(new int[]{24, 2, 1});
            footer.setTotalWidth(527);
            footer.setLockedWidth(true);
            footer.getDefaultCell().setFixedHeight(40);
            footer.getDefaultCell().setBorder(Rectangle.TOP);
            footer.getDefaultCell().setBorderColor(BaseColor.LIGHT_GRAY);

            // add copyright
            footer.addCell(new Phrase(Calendar.getInstance().get(Calendar.YEAR) + "© Generated with GeoTool", new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD)));

            // add current page count
            footer.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            footer.addCell(new Phrase(String.format("Page %d of", writer.getPageNumber()), new Font(Font.FontFamily.HELVETICA, 8)));

            // add placeholder for total page count
            PdfPCell totalPageCount = new PdfPCell(total);
            totalPageCount.setBorder(Rectangle.TOP);
            totalPageCount.setBorderColor(BaseColor.LIGHT_GRAY);
            footer.addCell(totalPageCount);

            // write page
            PdfContentByte canvas = writer.getDirectContent();
            canvas.beginMarkedContentSequence(PdfName.ARTIFACT);
            footer.writeSelectedRows(0, -1, 34, 50, canvas);
            canvas.endMarkedContentSequence();

        }catch (DocumentException de) {
            throw new ExceptionConverter(de);
        }
    }

    public void onCloseDocument(PdfWriter writer, Document document) {
        // Gives the text an x of 5 points per digit for right alignment inside the 30×16 template;
        // e.g. 12 gives 2 digits, so x 10 and baseline 6.
        int totalLength = String.valueOf(writer.getPageNumber()).length();
        int totalWidth = totalLength * 5;
        ColumnText.showTextAligned(template, Element.ALIGN_RIGHT,
                new Phrase(String.valueOf(writer.getPageNumber()), new Font(Font.FontFamily.HELVETICA, 8)),
                totalWidth , 6, 0);
    }
}

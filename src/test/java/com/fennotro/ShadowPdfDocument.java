package com.fennotro;

import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Android's PDF writer (the native part of PdfDocument, Skia's PDF back end) for Robolectric, which has
 * none: a document keeps the size of each page the app starts and writes a PDF of blank pages of those
 * sizes (the drawing on a page's canvas is not rendered). The last written pages stay readable for the
 * test (writtenPages).
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * Documents and page canvases draw from this one counter, so no two handles are equal. The
     * first is 1.
     */
    private static long nextHandle = 1;
    private static final Map<Long, List<int[]>> documents = new HashMap<>();
    private static List<int[]> written = new ArrayList<>();

    /** The width and height of each page the app last wrote, in points. */
    public static synchronized List<int[]> writtenPages() {
        return written;
    }

    /**
     * Locks on the class, the same lock the static synchronized methods take, since this method
     * isn't static.
     */
    @Implementation
    protected long nativeCreateDocument() {
        synchronized (ShadowPdfDocument.class) {
            long handle = nextHandle++;
            documents.put(handle, new ArrayList<>());
            return handle;
        }
    }

    /** Starts a page and answers the handle of its canvas. */
    @Implementation
    protected static synchronized long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        // Only the page size is kept. The content rectangle is not used.
        documents.get(document).add(new int[]{width, height});
        return nextHandle++;
    }

    /**
     * Nothing to do: the page's size was recorded when it started.
     */
    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<int[]> pages;
        synchronized (ShadowPdfDocument.class) {
            // A copy, so pages started later change neither this PDF nor writtenPages.
            pages = new ArrayList<>(documents.get(document));
            written = pages;
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        offsets.add(pdf.size());
        write(pdf, "1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n");
        StringBuilder kids = new StringBuilder();
        // Objects 1 and 2 are the catalog and the page tree, so page i is object i + 3.
        for (int i = 0; i < pages.size(); i++) kids.append(i + 3).append(" 0 R ");
        offsets.add(pdf.size());
        write(pdf, "2 0 obj <</Type /Pages /Kids [" + kids + "] /Count " + pages.size() + ">> endobj\n");
        for (int i = 0; i < pages.size(); i++) {
            offsets.add(pdf.size());
            write(pdf, (i + 3) + " 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 " + pages.get(i)[0] + " " + pages.get(i)[1] + "]>> endobj\n");
        }
        int xref = pdf.size();
        // The count is one more than the objects, for the free object 0. With 2 pages, objects 1
        // to 4 make "0 5".
        write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        // Each entry is exactly 20 bytes, as a PDF cross-reference table requires.
        for (int offset : offsets) write(pdf, String.format("%010d 00000 n \n", offset));
        write(pdf, "trailer <</Size " + (offsets.size() + 1) + " /Root 1 0 R>>\nstartxref\n" + xref + "\n%%EOF\n");
        out.write(pdf.toByteArray());
    }

    @Implementation
    protected void nativeClose(long document) {
        synchronized (ShadowPdfDocument.class) {
            documents.remove(document);
        }
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // ASCII keeps one byte per character, so pdf.size() gives the byte offsets the
        // cross-reference table needs.
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }
}

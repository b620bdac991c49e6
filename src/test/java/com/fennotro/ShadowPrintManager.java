package com.fennotro;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Android's print service for Robolectric, which has none: a print job is taken and its name kept
 * (lastJob), as the system's print dialog would take it; nothing is printed.
 */
@Implements(PrintManager.class)
public class ShadowPrintManager {
    private static String lastJob;

    /** The name of the last print job the app started, or null. */
    public static synchronized String lastJob() {
        return lastJob;
    }

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        synchronized (ShadowPrintManager.class) {
            // Only the name is kept. The adapter is never asked for the document.
            lastJob = printJobName;
        }
        // No PrintJob exists here, so the app gets null.
        return null;
    }
}

/*
 * Serializes capture options into a PidOptions XML string with one Opts child. The option values
 * come from public static fields, so every instance shares them and they must be assigned before
 * buildXml is called; buildXml reads them at call time and has no other input. ver is fixed at 1.0
 * and pidVer at 2.0, while fCount, fType, format, timeout, wadh, posh and env are copied from the
 * statics. Any exception during building or serialization is printed and becomes an empty string
 * rather than a thrown error.
 */
package aeps.device;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PidOptionsBuilder {

    /**
     * These are static and mutable: a value set for one request stays in place for the next
     * buildXml call until it is overwritten.
     */
    public static String fCount;
    public static String fType;
    public static String format;
    public static String timeout;
    public static String posh;
    public static String wadh;
    public static String env;

    public String buildXml() {

        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document root = documentBuilder.newDocument();
            Element pidOptions =  root.createElement("PidOptions");
            root.appendChild(pidOptions);
            Attr ver = root.createAttribute("ver");
            ver.setValue("1.0");
            pidOptions.setAttributeNode(ver);

            Element opts = root.createElement("Opts");
            pidOptions.appendChild(opts);

            // Each local Attr shadows the static of the same name, so the static is read through
            // the class name.
            Attr fCount = root.createAttribute("fCount");
            fCount.setValue(PidOptionsBuilder.fCount);
            opts.setAttributeNode(fCount);

            Attr fType = root.createAttribute("fType");
            fType.setValue(PidOptionsBuilder.fType);
            opts.setAttributeNode(fType);

            Attr format = root.createAttribute("format");
            format.setValue(PidOptionsBuilder.format);
            opts.setAttributeNode(format);

            Attr pidVer = root.createAttribute("pidVer");
            pidVer.setValue("2.0");
            opts.setAttributeNode(pidVer);

            Attr timeout = root.createAttribute("timeout");
            timeout.setValue(PidOptionsBuilder.timeout);
            opts.setAttributeNode(timeout);

            Attr wadh = root.createAttribute("wadh");
            wadh.setValue(PidOptionsBuilder.wadh);
            opts.setAttributeNode(wadh);

            Attr posh = root.createAttribute("posh");
            posh.setValue(PidOptionsBuilder.posh);
            opts.setAttributeNode(posh);

            Attr env = root.createAttribute("env");
            env.setValue(PidOptionsBuilder.env);
            opts.setAttributeNode(env);

            // A default Transformer serializes the whole document, and with no output properties
            // set it writes an XML declaration before the PidOptions element.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter stringWriter = new StringWriter();
            StreamResult streamResult = new StreamResult(stringWriter);
            DOMSource domSource = new DOMSource(root);
            transformer.transform(domSource, streamResult);
            return stringWriter.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Callers get an empty string on failure, so they must check for it rather than expect
        // null or an exception.
        return "";

    }
}

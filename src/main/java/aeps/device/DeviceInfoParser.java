/*
 * Parses an RD service XML reply with the DOM parser and copies attributes of one named element
 * into a DeviceStatus or DeviceInfo. Both public methods go through firstElement and turn a
 * missing element or any exception into null.
 */
package aeps.device;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Reads the XML the RD service returns: its status (RDService element) and the device info
 * (DeviceInfo element). Each method returns null when the XML cannot be parsed.
 */
public class DeviceInfoParser {

    public DeviceStatus parseStatus(String xml) {
        try {
            Element element = firstElement(xml, "RDService");
            if (element == null) {
                return null;
            }
            DeviceStatus deviceStatus = new DeviceStatus();
            // getAttribute gives an empty string, not null, when the attribute is absent, so a
            // missing status reads as "".
            deviceStatus.status = element.getAttribute("status");
            return deviceStatus;
        } catch (Exception e) {
            // Parse errors and a missing element both end in null, so callers cannot tell them
            // apart.
            e.printStackTrace();
            return null;
        }
    }

    public DeviceInfo parseDeviceInfo(String xml) {
        try {
            Element element = firstElement(xml, "DeviceInfo");
            if (element == null) {
                return null;
            }
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.dpId = element.getAttribute("dpId");
            deviceInfo.rdsId = element.getAttribute("rdsId");
            deviceInfo.rdsVer = element.getAttribute("rdsVer");
            deviceInfo.dc = element.getAttribute("dc");
            deviceInfo.mi = element.getAttribute("mi");
            deviceInfo.mc = element.getAttribute("mc");
            return deviceInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Element firstElement(String xml, String tagName) throws Exception {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Entity references are left unexpanded, as for the capture result.
        documentBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        // Trimming removes whitespace before the XML declaration, which the parser would reject.
        Document document = documentBuilder.parse(new InputSource(new StringReader(xml.trim())));
        document.getDocumentElement().normalize();
        // Searches the whole document; item(0) is null when no such element exists, and the cast
        // passes that null through.
        return (Element) document.getElementsByTagName(tagName).item(0);
    }
}

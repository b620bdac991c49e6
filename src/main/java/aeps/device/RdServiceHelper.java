/*
 * Turns the extras of an Intent returned by a biometric capture service into model objects, or
 * reports the problem as an error toast and yields null. readDeviceInfo checks the not-connected
 * and not-registered flags, parses the RD_SERVICE_INFO status through DeviceInfoParser, and
 * returns the parsed DEVICE_INFO only when that status is Ready. parseCaptureResult parses the
 * PID_DATA XML into a CaptureResponse. It then copies over non-null identity fields from a
 * DeviceInfo, such as the one readDeviceInfo returns. Neither method throws: failures are printed,
 * shown to the user, and answered with null.
 */
package aeps.device;

import android.content.Context;
import android.content.Intent;

import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.MessageType;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class RdServiceHelper {

    public RdServiceHelper() {
    }

    /**
     * Returns a filled CaptureResponse only when parsing succeeds and sessionKey, hmac and data
     * are all non-null; every other path shows one toast and returns null.
     */
    public CaptureResponse parseCaptureResult(Context context, Intent data, DeviceInfo deviceInfo) {
        String captureResult = data.getStringExtra("PID_DATA");
        CaptureResponse captureResponse = null;
        if (captureResult != null) {
            try {
                captureResponse = new CaptureResponse();
                String pidData;
                // The check adds an XML declaration when the payload lacks one, so "<PidData>…"
                // becomes "<?xml version=\"1.0\" …?><PidData>…". An empty string is passed on
                // unchanged and then fails to parse, which leads to the reinitialize toast.
                if (captureResult != null && !captureResult.isEmpty() && !captureResult.startsWith("<?xml")) {
                    pidData = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" + captureResult;
                } else {
                    pidData = captureResult;
                }

                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                // Entity references are kept as nodes in the tree instead of having their
                // replacement text expanded into it.
                documentBuilderFactory.setExpandEntityReferences(false);
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                Document document = documentBuilder.parse(new InputSource(new StringReader(pidData)));
                document.getDocumentElement().normalize();
                // The first Resp element is used. If there is none, item(0) is null and the
                // cast-and-read throws, which the catch below turns into a null response. An
                // absent attribute reads as an empty string, not null.
                Element propRespElement = (Element) document.getElementsByTagName("Resp").item(0);
                captureResponse.errCode = propRespElement.getAttribute("errCode");
                captureResponse.errInfo = propRespElement.getAttribute("errInfo");
                captureResponse.fCount = propRespElement.getAttribute("fCount");
                captureResponse.fType = propRespElement.getAttribute("fType");
                captureResponse.iCount = propRespElement.getAttribute("iCount");
                captureResponse.pCount = propRespElement.getAttribute("pCount");
                captureResponse.pType = propRespElement.getAttribute("pType");
                captureResponse.mc = propRespElement.getAttribute("mc");
                captureResponse.mi = propRespElement.getAttribute("mi");
                captureResponse.dc = propRespElement.getAttribute("dc");
                captureResponse.iType = propRespElement.getAttribute("iType");
                // Key material is read only for errCode "0". For a code such as "720", sessionKey,
                // hmac and data stay null, so the check below shows errInfo instead of returning.
                if (captureResponse.errCode.equalsIgnoreCase("0")) {
                    captureResponse.nmPoints = propRespElement.getAttribute("nmPoints");
                    captureResponse.qScore = propRespElement.getAttribute("qScore");
                    Element skeyElement = (Element) document.getElementsByTagName("Skey").item(0);
                    captureResponse.ci = skeyElement.getAttribute("ci");
                    captureResponse.sessionKey = skeyElement.getTextContent();
                    captureResponse.hmac = ((Element) document.getElementsByTagName("Hmac").item(0)).getTextContent();
                    Element dataElement = (Element) document.getElementsByTagName("Data").item(0);
                    captureResponse.dataType = dataElement.getAttribute("type");
                    captureResponse.data = dataElement.getTextContent();
                    Element additionalInfoElement = (Element) document.getElementsByTagName("additional_info").item(0);
                    if (additionalInfoElement != null) {
                        Element paramsElement = (Element) additionalInfoElement.getElementsByTagName("Param").item(0);
                        // If a Param exists, its value attribute is used; with no Param the result
                        // is "false". Without any additional_info element the field stays unset. A
                        // Param lacking a value attribute throws, and the whole response is
                        // discarded.
                        captureResponse.additionalInfo = paramsElement != null ? paramsElement.getAttributes().getNamedItem("value").getNodeValue() : "false";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A partially parsed response is discarded
                captureResponse = null;
            }

            if (captureResponse != null) {
                // All three parts are required: a successful parse that lacks any one of them is
                // treated like a device error.
                if (captureResponse.sessionKey != null && captureResponse.hmac != null && captureResponse.data != null) {
                    // Non-null device fields overwrite what Resp supplied, so dc, mi and mc from
                    // DeviceInfo win over the capture's own values.
                    if (deviceInfo != null) {
                        if (deviceInfo.dpId != null) {
                            captureResponse.dpId = deviceInfo.dpId;
                        }
                        if (deviceInfo.rdsId != null) {
                            captureResponse.rdsId = deviceInfo.rdsId;
                        }
                        if (deviceInfo.rdsVer != null) {
                            captureResponse.rdsVer = deviceInfo.rdsVer;
                        }
                        if (deviceInfo.dc != null) {
                            captureResponse.dc = deviceInfo.dc;
                        }
                        if (deviceInfo.mi != null) {
                            captureResponse.mi = deviceInfo.mi;
                        }
                        if (deviceInfo.mc != null) {
                            captureResponse.mc = deviceInfo.mc;
                        }
                    }

                    return captureResponse;
                } else {

                    // errInfo may be an empty string when Resp had no errInfo attribute, which
                    // gives an empty toast.
                    String errorMessage = captureResponse.errInfo;
                    captureResponse = null;
                    AppUtils.showToast(context, MessageType.ERROR, errorMessage);
                }
            } else {
                // This branch is reached only after the catch above discarded a failed parse.
                captureResponse = null;
                String errorMessage = context.getResources().getString(R.string.reinitialize_to_continue);
                AppUtils.showToast(context, MessageType.ERROR, errorMessage);
            }
        } else {
            // This branch is reached when the intent carried no PID_DATA extra at all.
            captureResponse = null;
            String errorMessage = context.getResources().getString(R.string.captured_fingerprint_data_is_null);
            AppUtils.showToast(context, MessageType.ERROR, errorMessage);
        }
        return captureResponse;
    }

    /**
     * Returns parsed device info only for a Ready status with a DEVICE_INFO extra; otherwise it
     * may toast and always returns null.
     */
    public DeviceInfo readDeviceInfo(Context context, Intent data) {
        try {
            String deviceNotConnectedError = data.getStringExtra("DNC");
            String deviceNotRegisteredError = data.getStringExtra("DNR");
            String xml = data.getStringExtra("DEVICE_INFO");
            String rdService = data.getStringExtra("RD_SERVICE_INFO");

            Integer messageType = MessageType.ERROR;
            String errorMessage;

            // These toasts do not stop the method: the status check below still runs and may show
            // a second toast. If both flags are set, only the not-connected message appears.
            if (deviceNotConnectedError != null) {
                errorMessage = context.getResources().getString(R.string.device_is_not_connected);
                AppUtils.showToast(context, messageType, errorMessage);
            } else if (deviceNotRegisteredError != null) {
                errorMessage = context.getResources().getString(R.string.device_is_not_registered);
                AppUtils.showToast(context, messageType, errorMessage);
            }

            String deviceReadyError;
            if (rdService != null && !rdService.isEmpty()) {
                DeviceStatus deviceStatus = new DeviceInfoParser().parseStatus(rdService);
                // A null status object leaves deviceReadyError null, so that case returns null
                // with no toast; a status object whose status string is null throws and is caught.
                if (deviceStatus != null) {
                    // The comparison ignores case, so "READY" and "ready" both count as ready.
                    if (deviceStatus.status.equalsIgnoreCase("Ready")) {
                        if (xml != null) {
                            return new DeviceInfoParser().parseDeviceInfo(xml);
                        }

                        deviceReadyError = context.getResources().getString(R.string.device_info_is_null);
                    } else {
                        deviceReadyError = context.getResources().getString(R.string.biometric_device_is_not_ready_please_reinitialize_to_continue);
                    }
                } else {
                    deviceReadyError = null;
                }
            } else {
                deviceReadyError = context.getResources().getString(R.string.rd_device_info_is_empty);
            }

            // Exactly one of the three status messages, or none, is shown here, after any
            // connection toast from above.
            if (deviceReadyError != null) {
                AppUtils.showToast(context, messageType, deviceReadyError);
            }
        } catch (Exception e) {
            // Any exception, including a parser failure on malformed XML, is printed and ends in
            // the null return below.
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Holds the fields of the full sign-up dialog on top of ContactDetails and sends them as one
 * queued HTTP post. submit() builds an XML mail request whose body is an HTML message, adds device
 * details, and hands it to the app's poster service.
 */
package com.sollaren.ui.component;

import com.sollaren.mcomet.MainApp;
import com.sollaren.util.MiscUtils;
import com.sollaren.util.XmlWriter;

/**
 * What the full sign-up dialog collects: the contact details and a password. submit() posts the new-account request (the same
 * request as the contact form's, for the AWF product).
 */
public class RegistrationData extends ContactDetails {
    public String password;
    public String passwordConfirm;

    public RegistrationData(String firstName, String lastName, String companyName, String phone, String email,
            String password, String passwordConfirm) {
        // Phone and email are passed in the order the superclass constructor expects, which
        // differs from this constructor's order; the last value is left empty.
        super(firstName, lastName, companyName, email, phone, "");
        this.password = password;
        this.passwordConfirm = passwordConfirm;
    }

    public void submit() {
        String data = "<root><to>newaccounts@signup.example</to>";
        data += "<subject>ANDROID New Account Creation Request - AWF</subject>";
        // The HTML tags are written already escaped, because the body is carried as text inside
        // the XML.
        data += "<body>&lt;html&gt;&lt;body&gt;&lt;h1&gt;New Account Request&lt;/h1&gt;&lt;br /&gt;";
        // Each value is escaped twice, one level more than the tags, so that after the XML is
        // decoded once the value is still escaped inside the HTML.
        data += "First Name - " + XmlWriter.escapeXml(XmlWriter.escapeXml(firstName)) + "&lt;br /&gt;";
        data += "Last Name - " + XmlWriter.escapeXml(XmlWriter.escapeXml(lastName)) + "&lt;br /&gt;";
        data += "Company Name - " + XmlWriter.escapeXml(XmlWriter.escapeXml(companyName)) + "&lt;br /&gt;";
        data += "E-Mail - " + XmlWriter.escapeXml(XmlWriter.escapeXml(email)) + "&lt;br /&gt;";
        data += "Phone Number - " + XmlWriter.escapeXml(XmlWriter.escapeXml(phone)) + "&lt;br /&gt;";
        // Identifies the sending device: model, Android id and network operator.
        data += "MDL=Android: " + MiscUtils.getDeviceModel() + " Unique_ID=" + MiscUtils.getAndroidId()
                + " CAR=" + MiscUtils.getNetworkOperator() + "&lt;br /&gt;";
        data += "</body><attachFileName></attachFileName></root>";
        // The request is only queued here; this method does not wait for or report the result.
        MainApp.getHttpPosterService().enqueue("https://push.example/devicepush/DevicePushHandler.ashx/xegw", data, false);
    }
}

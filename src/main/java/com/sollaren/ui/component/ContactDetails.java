/*
 * Plain holder filled once through the constructor in the order first name, last name, company,
 * e-mail, phone, notes; the fields stay public and writable, and null or empty values are not
 * checked.
 */
package com.sollaren.ui.component;

/**
 * What the contact-request (new account) dialog collects.
 */
public class ContactDetails {
    public String firstName;
    public String lastName;
    public String companyName;
    public String email;
    public String phone;
    public String notes;

    public ContactDetails(String firstName, String lastName, String companyName, String email, String phone, String notes) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.companyName = companyName;
        this.email = email;
        this.phone = phone;
        this.notes = notes;
    }
}

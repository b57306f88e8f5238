/*
 * Holds the purchase id and the booking, first and last names of one purchase, read once from a
 * JSON object and only readable afterwards.
 */
package com.zalmenix.Sailor.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PurchaseName implements Serializable {
    private int purchaseId;
    private String bookingName;
    private String firstName;
    private String lastName;

    /**
     * Missing keys give 0 for the id and an empty string for each name rather than an error.
     */
    public PurchaseName(JSONObject jsonObject) {
        this.purchaseId = jsonObject.optInt("PurchaseId");
        this.bookingName = jsonObject.optString("BookingName");
        this.firstName = jsonObject.optString("FirstName");
        this.lastName = jsonObject.optString("LastName");
    }

    public int getPurchaseId() {
        return purchaseId;
    }

    public String getBookingName() {
        return bookingName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}

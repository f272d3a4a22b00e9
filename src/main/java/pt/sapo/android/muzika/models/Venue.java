/*
 * Place details on an article, mapped from JSON; contactEmail and contactName read the
 * "contact_email" and "contact_name" keys.
 */
package pt.sapo.android.muzika.models;

import com.google.gson.annotations.SerializedName;

public class Venue {
    public String id;
    public String name;
    public String description;
    public String address;
    public String city;
    public String province;
    public String country;
    public String site;
    public String phone;
    @SerializedName("contact_email")
    public String contactEmail;
    @SerializedName("contact_name")
    public String contactName;
}

/*
 * Gson model for the beta-eligibility response. The JSON keys come from SerializedName. Both
 * fields are boxed, so they stay null when the key is absent from the response.
 */
package kc.app.reader.net.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BetaEliglible {

    @SerializedName("eliglible")
    @Expose
    private Boolean eliglible;
    @SerializedName("reason")
    @Expose
    private String reason;

    public Boolean getEliglible() {
        return eliglible;
    }

    public void setEliglible(Boolean eliglible) {
        this.eliglible = eliglible;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

}

package com.lanmezo.universal.agent;

import android.text.TextUtils;

import com.squareup.moshi.Json;

/**
 * The agent's current pincode, with the state kept on this device: deleted, resent and the case
 * report id learnt from a guest-ready message. Posted on the bus on each change.
 */
public class Code {
    @Json(name = "id")
    String id;
    @Json(name = "value")
    String value;
    @Json(name = "usecase-id")
    String usecaseId;
    @Json(name = "case-report-id")
    String caseReportId;
    @Json(name = "deleted")
    boolean deleted;
    @Json(name = "resent")
    boolean resent;

    Code() {
    }

    public Code(Pincode pincode) {
        this.id = pincode.id;
        if (pincode.attributes != null) {
            this.value = pincode.attributes.value;
            this.usecaseId = pincode.attributes.usecaseId;
            this.caseReportId = pincode.attributes.caseReportId;
        }
    }

    /** The code's digits (its value). */
    public String getPincode() {
        return value;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getUsecaseId() {
        return usecaseId;
    }

    public String getCaseReportId() {
        return caseReportId;
    }

    /** True when other is the same pincode (same id and value); false for null. */
    public boolean isSameAs(Code other) {
        return other != null && TextUtils.equals(id, other.id) && TextUtils.equals(value, other.value);
    }

    /**
     * Takes over the local state of another instance of this code: the deleted and resent flags,
     * and its case report id when this one has none.
     */
    public void copyStateFrom(Code other) {
        if (other == null) {
            return;
        }
        this.deleted = other.deleted;
        this.resent = other.resent;
        if (TextUtils.isEmpty(this.caseReportId)) {
            this.caseReportId = other.caseReportId;
        }
    }

    @Override
    public String toString() {
        return "Code{id=" + id + ", value=" + value + ", usecaseId=" + usecaseId + ", caseReportId=" + caseReportId
                + ", deleted=" + deleted + ", resent=" + resent + '}';
    }
}

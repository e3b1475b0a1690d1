package com.lanmezo.universal.agent;

import com.squareup.moshi.Json;

/** The "pincodes" resource: the code a guest uses to reach the agent, for one usecase. */
public class Pincode {
    @Json(name = "id")
    String id;
    @Json(name = "attributes")
    Attributes attributes;

    Pincode() {
    }

    static class Attributes {
        @Json(name = "value")
        String value;
        @Json(name = "usecase-id")
        String usecaseId;
        @Json(name = "case-report-id")
        String caseReportId;
    }
}

/*
 * Serializes an UploadRequest built from filled-in Metadata with the app's JSON adapter and
 * compares the result to the expected JSON:API document. It then checks the wire name of every
 * Metadata.Origin value and of null.
 */
package com.lanmezo.universal.media;

import static org.junit.Assert.assertEquals;

import com.lanmezo.universal.api.ApiFactory;

import org.junit.Test;

import java.io.File;

public class UploadRequestTest {

    @Test
    public void bodyIsAJsonApiPictureWithItsGroupUsecaseAndLowerCaseOrigin() {
        Metadata m = new Metadata(new File("a.json"));
        m.reference = "ref-1";
        m.usecaseId = "7";
        m.groupId = "g1";
        m.caseReportId = "case-1";
        m.number = 3;
        m.lat = 48.5;
        m.origin = Metadata.Origin.PHOTO;
        m.timestamp = 1623758400000L; // 2021-06-15 12:00 UTC: the same day in any zone within 11 h

        String json = ApiFactory.create().adapter(UploadRequest.class).toJson(new UploadRequest(m, "QUJD"));

        assertEquals("{\"data\":{\"attributes\":{\"case-id\":\"case-1\",\"content\":\"QUJD\",\"latitude\":48.5,"
                + "\"number\":3,\"origin\":\"photo\",\"reference\":\"ref-1\",\"timestamp\":\"2021-06-15 hh:mm:00\"},"
                + "\"relationships\":{\"group\":{\"data\":{\"id\":\"g1\",\"type\":\"upload-picture-groups\"}},"
                + "\"usecase\":{\"data\":{\"id\":\"7\",\"type\":\"usecases\"}}},\"type\":\"upload-pictures\"}}",
                json.replaceFirst("\\d\\d:\\d\\d:00", "hh:mm:00"));

        String sent = "";
        for (Metadata.Origin origin : Metadata.Origin.values()) sent += UploadRequest.UploadData.Attributes.originToString(origin) + ",";
        // Appending each value's name and a comma, then the name for null, pins the mapping of
        // every value in declaration order, including the entries that come out empty.
        assertEquals("camera,photo,video,picture,url,uhd,,", sent + UploadRequest.UploadData.Attributes.originToString(null));
    }
}

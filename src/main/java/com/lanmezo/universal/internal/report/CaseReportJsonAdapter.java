/*
 * Converts a CaseReport to and from the JSON:API envelope {"data":{"type","id","attributes"}}.
 * fromJson walks the outer object to "data", keeps its id and hands "attributes" to Moshi's Data
 * adapter. toJson writes the type and the optional id, then delegates the attributes. Data.id is
 * transient, so the Data adapter skips it and only this class reads or writes the id.
 */
package com.lanmezo.universal.internal.report;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

/**
 * Puts a CaseReport's data in the JSON:API shape: the type and id beside, the other fields of Data
 * under "attributes". Moshi looks this class up by name for CaseReport (see its JsonClass).
 */
final class CaseReportJsonAdapter extends JsonAdapter<CaseReport> {

    private final JsonAdapter<CaseReport.Data> attributes;

    CaseReportJsonAdapter(Moshi moshi) {
        this.attributes = moshi.adapter(CaseReport.Data.class);
    }

    @Override
    public CaseReport fromJson(JsonReader reader) throws IOException {
        String id = null;
        CaseReport.Data data = null;
        reader.beginObject();
        while (reader.hasNext()) {
            // Any top-level member other than an object-valued "data" is skipped, so a null "data"
            // or extra members such as "meta" are ignored.
            if (!"data".equals(reader.nextName()) || reader.peek() != JsonReader.Token.BEGIN_OBJECT) {
                reader.skipValue();
                continue;
            }
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // A null id falls to skipValue in the last branch, so id stays null.
                if ("id".equals(name) && reader.peek() != JsonReader.Token.NULL) {
                    id = reader.nextString();
                } else if ("attributes".equals(name)) {
                    data = attributes.fromJson(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endObject();
        // A document without attributes still yields a report with empty Data, so callers reading
        // report.data never get null.
        if (data == null) {
            data = new CaseReport.Data();
        }
        data.id = id;
        return new CaseReport(data);
    }

    @Override
    public void toJson(JsonWriter writer, CaseReport value) throws IOException {
        writer.beginObject().name("data").beginObject();
        writer.name("type").value(CaseReport.TYPE);
        // A new report has no id, so the member is left out instead of being written as null.
        if (value.data.id != null) {
            writer.name("id").value(value.data.id);
        }
        writer.name("attributes");
        attributes.toJson(writer, value.data);
        writer.endObject().endObject();
    }
}

// Stands in for the eKasa client library's reply to "print unsent registrations": how many were
// printed.
package sk.galmelia.ekasalib.model.resp;

import com.squareup.moshi.Moshi;

import java.io.IOException;

public class PrintUnsentRegistrationsResp {

    private static final Moshi MOSHI = new Moshi.Builder().build();

    public int printedCount;

    public String toJsonString() {
        return MOSHI.adapter(PrintUnsentRegistrationsResp.class).toJson(this);
    }

    public static PrintUnsentRegistrationsResp fromJsonString(String json) throws IOException {
        return MOSHI.adapter(PrintUnsentRegistrationsResp.class).fromJson(json);
    }
}

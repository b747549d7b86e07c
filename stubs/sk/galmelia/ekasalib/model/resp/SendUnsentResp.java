// Stands in for the eKasa client library's reply to "send unsent" (the registrations kept while the
// eKasa app was offline): how many went out now and how many still wait.
package sk.galmelia.ekasalib.model.resp;

import com.squareup.moshi.Moshi;

import java.io.IOException;

public class SendUnsentResp {

    private static final Moshi MOSHI = new Moshi.Builder().build();

    public int sentCount;
    public int unsentCount;

    public String toJsonString() {
        return MOSHI.adapter(SendUnsentResp.class).toJson(this);
    }

    public static SendUnsentResp fromJsonString(String json) throws IOException {
        return MOSHI.adapter(SendUnsentResp.class).fromJson(json);
    }
}

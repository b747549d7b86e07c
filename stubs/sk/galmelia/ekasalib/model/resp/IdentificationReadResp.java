// Stands in for the eKasa client library's reply to "identification read": the identity data kept in
// the protected storage (tax number, cash register code and type).
package sk.galmelia.ekasalib.model.resp;

import com.squareup.moshi.Moshi;

import java.io.IOException;

public class IdentificationReadResp {

    private static final Moshi MOSHI = new Moshi.Builder().build();

    public String dic;
    public String cashRegisterCode;
    public String cashRegisterType;

    public String toJsonString() {
        return MOSHI.adapter(IdentificationReadResp.class).toJson(this);
    }

    public static IdentificationReadResp fromJsonString(String json) throws IOException {
        return MOSHI.adapter(IdentificationReadResp.class).fromJson(json);
    }
}

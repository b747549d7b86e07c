/*
 * Chooses an RFID reader implementation from the POS basic-data setting. The setting must match
 * one of the four names exactly, including case. An empty or unknown value, or an exception while
 * reading the setting, results in the dummy reader. Each call returns a new instance.
 */
package hr.fenmera.adeopos.peripherals.rfid;

import hr.fenmera.adeopos.AdeoPOSApplication;
import hr.fenmera.adeopos.util.LoggingUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

public class RfidReaderFactory {
    public static final String TAG = RfidReaderFactory.class.getSimpleName();

    public static IRfidReader getRfid(AdeoPOSApplication adeoPOSApplication){
        IRfidReader result = null;

        try{
            String posRfidReaderType = adeoPOSApplication.getBasicData().getPosRfidReaderType();

            if(StringUtils.isNotEmpty(posRfidReaderType)){
                switch (posRfidReaderType) {
                    case "ACS": {
                        result = new RfidReaderAcsImpl();
                        break;
                    }
                    case "Sunmi": {
                        // For the "Sunmi" setting, the dummy reader is returned just as when no
                        // reader type is set.
                        result = new RfidReaderDummyImpl();
                        break;
                    }
                    case "GenericNFC":{
                        result = new RfidReaderNFCGenericImpl();
                        break;
                    }
                    case "AClass":{
                        result = new RfidReaderAclasImpl();
                        break;
                    }
                }
            }
        }catch (Exception e){
            LoggingUtil.e(TAG, "Error loading rfid plugin", e);
        }

        // This fallback means the method never returns null, so callers do not need a null check.
        if(result == null){
            result = new RfidReaderDummyImpl();
        }

        return result;
    }
}

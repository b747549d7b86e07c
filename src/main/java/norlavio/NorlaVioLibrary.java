/*
 * Wraps a native library that initializes the device, reads identity strings, and reads or writes
 * a machine code byte string. GetMachineCodeInfo decodes those bytes into one static
 * MachineCodeInfo shared by all callers, and GetPrinterWidthType, HasCut and HasWordLib read only
 * its printer type byte. Those three reflect the last successful GetMachineCodeInfo call; before
 * one, the byte is '\0', giving -1, false and false.
 */
package norlavio;

import android.util.Log;

public class NorlaVioLibrary
{
    public static final String tag = "NorlaVioLibrary";
    /**
     * One instance for the whole process; GetMachineCodeInfo updates it in place and returns it,
     * so every caller holds the same object.
     */
    private static MachineCodeInfo codeInfo = new MachineCodeInfo();

    static
    {
        System.loadLibrary("AclasArmPos");
    }

    public native int Init(String markPath);

    public native int UnInit();

    /**
     * The shared codeInfo is not refreshed here, so GetMachineCodeInfo must be called again to see
     * the new values.
     */
    public boolean SetMachineCodeInfo(byte[] mcStr)
    {
        return SetMachineCode(mcStr);
    }

    public static MachineCodeInfo GetMachineCodeInfo()
    {
        byte[] binMC = GetMachineCode();
        // Needs at least 11 bytes, one per decoded field; a null or shorter result leaves every
        // field of codeInfo as it was.
        if (null != binMC && binMC.length >= 11)
        {
            Log.d(tag, "getMachineCodeInfo:" + binMC);
            // The first byte, 'A' to 'O', selects a three-letter board code; any other byte leaves
            // mcBoardType unchanged rather than clearing it.
            switch (binMC[0])
            {
                case 'A':
                    codeInfo.mcBoardType = "POV";
                    break;
                case 'B':
                    codeInfo.mcBoardType = "PO3";
                    break;
                case 'C':
                    codeInfo.mcBoardType = "PO4";
                    break;
                case 'D':
                    codeInfo.mcBoardType = "PO5";
                    break;
                case 'E':
                    codeInfo.mcBoardType = "PO6";
                    break;
                case 'F':
                    codeInfo.mcBoardType = "PO9";
                    break;
                case 'G':
                    codeInfo.mcBoardType = "TS2";
                    break;
                case 'H':
                    codeInfo.mcBoardType = "TS3";
                    break;
                case 'I':
                    codeInfo.mcBoardType = "TS4";
                    break;
                case 'J':
                    codeInfo.mcBoardType = "TS5";
                    break;
                case 'K':
                    codeInfo.mcBoardType = "TS9";
                    break;
                case 'L':
                    codeInfo.mcBoardType = "TSA";
                    break;
                case 'M':
                    codeInfo.mcBoardType = "TSH";
                    break;
                case 'N':
                    codeInfo.mcBoardType = "AOW";
                    break;
                case 'O':
                    codeInfo.mcBoardType = "POA";
                    break;
                default:
                    break;
            }
            // Bytes 1 to 10 are copied as raw values, one per field; bytes past index 10 are
            // ignored.
            codeInfo.mcMainDisplay = binMC[1];
            codeInfo.mcCustomerDisplay = binMC[2];
            codeInfo.mcMaxWeight = binMC[3];
            codeInfo.mcPrnType = binMC[4];
            codeInfo.mcWifi = binMC[5];
            codeInfo.mcRfid = binMC[6];
            codeInfo.mcMsr = binMC[7];
            codeInfo.mcIButton = binMC[8];
            codeInfo.mcSmartCard = binMC[9];
            codeInfo.mcNfc = binMC[10];
        }
        return codeInfo;
    }

    public static int GetPrinterWidthType()
    {
        // Maps printer type bytes to a width class: 'B' to 'E' give 0, 'F' and 'G' give 1, and
        // anything else gives -1.
        switch (codeInfo.mcPrnType)
        {
            case 'B':
            case 'C':
            case 'D':
            case 'E':
                return 0;
            case 'F':
            case 'G':
                return 1;
            default:
                return -1;
        }
    }

    public static boolean HasCut()
    {
        // True only for types 'B', 'C', 'F' and 'G'; for example 'C' also has a word library and
        // width 0, while 'D' has width 0 but neither feature.
        return codeInfo.mcPrnType == 'B'
                || codeInfo.mcPrnType == 'C'
                || codeInfo.mcPrnType == 'F'
                || codeInfo.mcPrnType == 'G';
    }

    public static boolean HasWordLib()
    {
        return codeInfo.mcPrnType == 'C'
                || codeInfo.mcPrnType == 'E'
                || codeInfo.mcPrnType == 'G';
    }

    public native String GetOEM();

    public native String GetSerialNumber();

    public native String GetFirmwareVersion();

    public native String Version();

    public native int SetSerialNumber(String sn);

    private static native byte[] GetMachineCode();

    private native boolean SetMachineCode(final byte[] mcStr);


    /**
     * Byte fields start at '\0'; GetMachineCodeInfo fills mcBoardType and the fields from
     * mcMainDisplay through mcNfc.
     */
    public static class MachineCodeInfo
    {
        public String mcBoardType = "";
        public byte mcMainDisplay = '\0';
        public byte mcCustomerDisplay = '\0';
        public byte mcMaxWeight = '\0';
        public byte mcPrnType = '\0';
        public byte mcWifi = '\0';
        public byte mcRfid = '\0';
        public byte mcMsr = '\0';
        public byte mcIButton = '\0';
        public byte mcSmartCard = '\0';
        public byte mcNfc = '\0';
        public byte mcPara1 = '\0';
        public byte mcPara2 = '\0';
    }
}

/*
 * Represents one USB port, identified either by vendor and product IDs or by product, serial and
 * manufacturer strings, and loads the native library that enumerates ports. The static
 * getDeviceName asks that library for the serial numbers of attached devices and picks one by
 * substring match, so it needs no instance.
 */
package GalroTec;

import java.util.ArrayList;

public class USBPort extends GalroTec
{
    public USBPort(int productID, int vendorID)
    {
        this.productID = productID;
        this.vendorID = vendorID;
    }

    public USBPort(String product, String serial, String manufacture)
    {
        this.product = product;
        this.serial = serial;
        this.manufacture = manufacture;
    }

    /**
     * Runs once at class initialization, so the native library is loaded before any native
     * enumeration call on this class.
     */
    static
    {
        System.loadLibrary("AclasArmPos");
    }

    @Override
    public String toString()
    {
        return "USB vendorID=" + vendorID + " productID=" + productID +
               " product=" + product + " serial=" + serial +
                " manufacture=" + manufacture;
    }

    @Override
    public int type()
    {
        // USB ports report type 1 to GalroTec callers.
        return 1;
    }

    /**
     * Stays -1 when the port is built from strings; likewise the strings stay empty when it is
     * built from IDs.
     */
    int vendorID = -1;
    int productID = -1;

    public String product = "";
    public String serial = "";
    public String manufacture = "";

    public static native ArrayList<USBPort> getUSBPortList();

    public static native ArrayList<String> getSerialNumList();

    //type  0: printer 1: external device
    public static String getDeviceName(int type)
    {
        String portName = "";
        ArrayList<String> serialNumList = USBPort.getSerialNumList();
        int num = 0;
        if((num = serialNumList.size()) > 0)
        {
            // Later matches overwrite earlier ones, so the last matching serial wins: with
            // ["EXT1", "PRN2"], type 0 gives "PRN2" and type 1 gives "EXT1"; any other type
            // matches nothing and yields an empty string.
            for(int i = 0; i < num; i++)
            {
                String serialNum = serialNumList.get(i);
                if(type == 0) //printer
                {
                    if (serialNum.contains("PTR") || serialNum.contains("DEV")
                            || serialNum.contains("5555") || serialNum.contains("8888")
                            || serialNum.contains("PRN"))
                    {
                        portName = serialNum;
                    }
                }
                else if(type == 1) //external device
                {
                    if(serialNum.contains("EXT"))
                    {
                        portName = serialNum;
                    }
                }
            }

            return portName;
        }
        else
        {
            return "";
        }

    }
}

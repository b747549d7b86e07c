/*
 * Plain holder of one Bluetooth device row for the printer setup list. It has a no-argument
 * constructor and setters, so it can also be filled field by field.
 */
package hr.fenmera.adeopos.helper.bluetooth;

/**
 * A Bluetooth device as listed on the printer setup screen: name, MAC address, whether it is
 * paired and whether it is the chosen printer.
 */
public class BluetoothDeviceModel {

    private String name;
    private String macAddress;
    /**
     * These flags are independent plain values. Nothing in this class ties selecetedAsPrinter to
     * paired, or keeps only one device selected.
     */
    private boolean paired;
    private boolean selecetedAsPrinter;

    /**
     * Leaves the name and MAC address null and both flags false until the setters are called.
     */
    public BluetoothDeviceModel() {
    }

    /**
     * Copies the four values as given, with no checks.
     */
    public BluetoothDeviceModel(String name, String macAddress, boolean paired, boolean selecetedAsPrinter) {
        this.name = name;
        this.macAddress = macAddress;
        this.paired = paired;
        this.selecetedAsPrinter = selecetedAsPrinter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public boolean isPaired() {
        return paired;
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
    }

    public boolean isSelecetedAsPrinter() {
        return selecetedAsPrinter;
    }

    public void setSelecetedAsPrinter(boolean selecetedAsPrinter) {
        this.selecetedAsPrinter = selecetedAsPrinter;
    }
}

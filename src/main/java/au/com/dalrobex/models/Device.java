/*
 * Holds identifying data for one device: numeric id, unique id string, password, platform id and
 * phone number. There is no constructor, so DeviceId starts at 0 and every string field starts at
 * null until its setter runs.
 */
package au.com.dalrobex.models;

public class Device {

    private int DeviceId;

    private String DeviceUniqueId;

    private String DevicePassword;

    private String PlatformId;

    private String PhoneNumber;

    public int getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
    }

    public String getDeviceUniqueId() {
        return DeviceUniqueId;
    }

    public void setDeviceUniqueId(String deviceUniqueId) {
        DeviceUniqueId = deviceUniqueId;
    }

    public String getDevicePassword() {
        return DevicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        DevicePassword = devicePassword;
    }

    public String getPlatformId() {
        return PlatformId;
    }

    public void setPlatformId(String platformId) {
        PlatformId = platformId;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }
}

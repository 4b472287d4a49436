/*
 * Builds one process-wide list of device models when BlacklistHolder is first touched through
 * getInstance; the class loader runs that initialization once. The list holds four entries, all
 * added in fillBlacklist.
 */
package com.vc.hwlib.sensors;

import com.vc.model.DeviceModel;

import java.util.ArrayList;

public class ProximitySensorBlacklist {

    ArrayList  blacklist = new ArrayList();

    private ProximitySensorBlacklist(){
        fillBlacklist();
    }

    public static ProximitySensorBlacklist getInstance() {
        return BlacklistHolder.INSTANCE;
    }

    private static class BlacklistHolder {

        static final ProximitySensorBlacklist INSTANCE = new ProximitySensorBlacklist();
    }

    private void fillBlacklist(){
        DeviceModel xiaomi4Cm = new DeviceModel("Xiaomi","Mi-4c");
        blacklist.add(xiaomi4Cm);

        DeviceModel xiaomi4SM = new DeviceModel("Xiaomi","MI 4S");
        blacklist.add(xiaomi4SM);

        DeviceModel xiaomiRedmiM = new DeviceModel("Xiaomi","Redmi 3S");
        blacklist.add(xiaomiRedmiM);

        DeviceModel sonyC6603 = new DeviceModel("Sony","C6603");
        blacklist.add(sonyC6603);

    }

    /**
     * Returns the live list itself, so any change a caller makes is seen by every other user of
     * the singleton.
     */
    public ArrayList getBlackList(){
        return blacklist;
    }
}

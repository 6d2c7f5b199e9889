package info.talbenia.android.screens.findroute;

import info.talbenia.android.screens.findroute.objects.AddressPoint;

/**
 * Глобальный объект для хранения и передачи адреса и точки
 * между активити в момент взаимодействия
 */
public class GlobalAddressPoint {

    /**
     * Eagerly created single instance shared by all activities. The value last set wins.
     */
    private static GlobalAddressPoint ins = new GlobalAddressPoint();
    public static GlobalAddressPoint get() {
        return ins;
    }

    private GlobalAddressPoint() { }

    /**
     * Null until first set. SearchRouteActivity writes it before opening address search and reads
     * it back when that screen returns.
     */
    private AddressPoint addressPoint;


    public AddressPoint getAddressPoint() {
        return addressPoint;
    }

    public void setAddressPoint(AddressPoint addressPoint) {
        this.addressPoint = addressPoint;
    }
}

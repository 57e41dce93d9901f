package unnamed;

/** Why tv.SplashActivity sends the device to the not-supported screen. */
public enum UnsupportedReason {
    WRONG_FORM_FACTOR,
    INCOMPATIBLE_STORE,
    UNSUPPORTED_DEVICE
}

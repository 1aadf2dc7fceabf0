package unnamed;

/**
 * The decoder of the stored mail password is hidden text of the original program and is not
 * reproduced. It decodes nothing: the empty result makes ElvaLinSettings keep the stored text.
 */
public final class PasswordDecoder {
    public static String decode(String stored) {
        return "";
    }
}

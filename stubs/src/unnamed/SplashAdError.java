// Stand-in: replaces the ad SDK's load error of a splash ad (Google Play services ads).
package unnamed;

public class SplashAdError {
    private final int code;
    private final String message;

    public SplashAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "SplashAdError(" + code + ", " + message + ")";
    }
}

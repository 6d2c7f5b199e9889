// Stand-in helper shared by the VK and Facebook stand-ins (sign-in services not rebuilt here):
// names the local account that "signs in". Set with the system properties stub.account.id,
// stub.account.first_name and stub.account.last_name.
package stubs;

public final class StubAccount {

    private StubAccount() {
    }

    public static String id() {
        return System.getProperty("stub.account.id", "1");
    }

    public static String firstName() {
        return System.getProperty("stub.account.first_name", "Local");
    }

    public static String lastName() {
        return System.getProperty("stub.account.last_name", "User");
    }
}

package pickupserver;

final class Res {
    final int status;
    final String type;
    final byte[] body;

    Res(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }
}

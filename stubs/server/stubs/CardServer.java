// Stand-in for the card registration page of the billing service (a payment service that cannot be
// used from here): GET /card?... answers a small HTML page saying cards cannot be registered here.
// It registers nothing; the API store's CardName/BillKey stay as they are.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class CardServer extends StubServer {
    static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>카드 등록</title></head>"
            + "<body><h1>카드 등록</h1><p>이 환경에서는 카드를 등록할 수 없습니다. (card registration is not available here)</p>"
            + "<p>등록된 카드는 바뀌지 않습니다.</p></body></html>";

    public CardServer(int port) {
        super(port);
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = path(ex);
        if (path.equals("card") || path.startsWith("card/")) {
            send(ex, 200, "text/html; charset=utf-8", PAGE);
        } else {
            send(ex, 404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>Not found</p></body></html>");
        }
    }
}

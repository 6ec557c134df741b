// Stand-in for the Microsoft SignalR long-polling transport (microsoft.aspnet.signalr.client.transport): a com.github.signalr4j.client.transport.LongPollingTransport, which does all the work.
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public class LongPollingTransport extends com.github.signalr4j.client.transport.LongPollingTransport {

    public LongPollingTransport(Logger logger) {
        super(logger);
    }
}

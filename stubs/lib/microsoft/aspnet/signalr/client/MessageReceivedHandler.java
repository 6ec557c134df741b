// Stand-in for the Microsoft SignalR Java client (microsoft.aspnet.signalr.client), not served here: the signalr4j MessageReceivedHandler under the old name (same onMessageReceived(JsonElement)).
package microsoft.aspnet.signalr.client;

public interface MessageReceivedHandler extends com.github.signalr4j.client.MessageReceivedHandler {
}

// Stand-in for the Microsoft SignalR Java client (microsoft.aspnet.signalr.client), not served here: a signalr4j Logger whose signalr4j-typed log() hands on to the app's log(String, LogLevel).
package microsoft.aspnet.signalr.client;

public interface Logger extends com.github.signalr4j.client.Logger {

    void log(String message, LogLevel level);

    @Override
    default void log(String message, com.github.signalr4j.client.LogLevel level) {
        log(message, LogLevel.from(level));
    }
}

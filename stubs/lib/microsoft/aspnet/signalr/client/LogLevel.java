// Stand-in for the Microsoft SignalR Java client (microsoft.aspnet.signalr.client), not served here: the log levels, mirroring com.github.signalr4j.client.LogLevel, which does the actual work.
package microsoft.aspnet.signalr.client;

public enum LogLevel {
    Critical, Information, Verbose;

    static LogLevel from(com.github.signalr4j.client.LogLevel level) {
        return level == null ? null : valueOf(level.name());
    }
}

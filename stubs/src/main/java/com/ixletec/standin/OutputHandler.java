// Stand-in for the Paper server API: prints log records as "[LEVEL] [Name] message" through the server.
package com.ixletec.standin;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

final class OutputHandler extends Handler {
    private final StandinServer server;
    private final String prefix;

    private OutputHandler(StandinServer server, String prefix) {
        this.server = server;
        this.prefix = prefix;
        setFormatter(new SimpleFormatter());
    }

    // A logger printing through the server; name null for the server's own logger.
    static Logger logger(StandinServer server, String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        logger.addHandler(new OutputHandler(server, name == null ? "" : "[" + name + "] "));
        return logger;
    }

    @Override
    public void publish(LogRecord record) {
        if (!isLoggable(record)) return;
        String line = "[" + record.getLevel().getName() + "] " + prefix + getFormatter().formatMessage(record);
        Throwable thrown = record.getThrown();
        if (thrown != null) {
            line += ": " + thrown;
            thrown.printStackTrace();
        }
        server.print(line);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}

/*
 * Answers three queries of the implemented interface. a returns a delay based on the exception
 * type and context.d. c returns a decision object only for a few HTTP-style status codes. d
 * returns a count that is fixed by the constructor or else defaults to 3 or 6.
 */
package app.core;

import app.core.HC;
import app.core.KC;
import app.core.UL;
import app.core.YL;
import app.core.sj;
import app.core.wY;

import java.io.FileNotFoundException;
import java.io.IOException;

public class RetryPolicy implements UL {
    private final int maxRetries;

    public RetryPolicy() {
        this(-1);
    }

    public RetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public long a(UL.c context) {
        IOException iOException = context.c;
        // For the listed exception kinds it returns Long.MIN_VALUE + 1; otherwise (d - 1) * 1000
        // capped at 5000, e.g. d = 3 gives 2000 and d = 8 gives 5000.
        return ((iOException instanceof wY) || (iOException instanceof FileNotFoundException) || (iOException instanceof HC) || (iOException instanceof YL.h) || sj.a(iOException)) ? -9223372036854775807L : Math.min((context.d - 1) * 1000, 5000);
    }

    @Override
    public UL.b c(UL.a_2 checker, UL.c context) {
        UL.b retryDecision;
        if (!isRetriableError(context.c)) {
            return null;
        }
        // Option 1 is tried before option 2; if the checker accepts neither, null is returned, as
        // for non-retriable errors.
        if (checker.a(1)) {
            retryDecision = new UL.b(1, 300000L);
        } else {
            retryDecision = checker.a(2) ? new UL.b(2, 60000L) : null;
        }
        return retryDecision;
    }

    @Override
    public int d(int errorCode) {
        // -1, set by the no-arg constructor, means no fixed count: errorCode 7 then gets 6 and
        // anything else 3.
        return this.maxRetries != -1 ? this.maxRetries : errorCode == 7 ? 6 : 3;
    }

    protected boolean isRetriableError(IOException e) {
        if (!(e instanceof KC)) {
            return false;
        }
        int iStatusCode = ((KC) e).s;
        return iStatusCode == 403 || iStatusCode == 404 || iStatusCode == 410 || iStatusCode == 416 || iStatusCode == 500 || iStatusCode == 503;
    }
}

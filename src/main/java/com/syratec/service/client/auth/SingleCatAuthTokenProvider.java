/*
 * Keeps one CAT fresh on a background daemon thread. The constructor schedules catRefreshTask at
 * once. Each run fetches a token, sets its timestamps, publishes it and reschedules itself, either
 * after the token's refresh offset or, when fetching fails, after a fixed retry interval. getToken
 * returns an unexpired token directly; otherwise the caller blocks on a Phaser until the next
 * successful refresh or a timeout.
 */
package com.syratec.service.client.auth;

import com.syratec.service.client.ServiceClientRuntimeException;
import com.syratec.service.client.auth.ser2cloudser.CloudAuthToken;

import java.util.concurrent.Executors;
import java.util.concurrent.Phaser;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

/**
 * Methods of this class return CAT in background (in a single thread).
 */
@Slf4j
public class SingleCatAuthTokenProvider implements AuthTokenProvider {

    static final long DEFAULT_CAT_REFRESH_TIME_INTERVAL_MILLIS = 500;
    static final long DEFAULT_TIMEOUT_TO_WAIT_REFRESHED_CAT_MILLIS = 5000;

    private static final String CAT_INTERRUPT_MESSAGE = "Waiting an actual CAT is interrupted";

    private final Supplier<CloudAuthToken> catSupplier;
    private final long catRefreshTimeIntervalMillis;
    private final long catWaitTimeoutMillis;
    private final String providerName;
    private final String catWaitTimeoutMessage;

    /**
     * The Phaser has one registered party. Each successful refresh arrives and so advances the
     * phase, which releases any threads waiting in waitForRefreshedCat.
     */
    private final Phaser catRefreshPhaser = new Phaser(1);
    private AtomicReference<CloudAuthToken> cloudAuthToken = new AtomicReference<>();
    private final ScheduledExecutorService scheduler =
            Executors.newScheduledThreadPool(1, runnable -> {
                Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                thread.setDaemon(true);
                return thread;
            });

    public SingleCatAuthTokenProvider(@NonNull String providerName, @NonNull Supplier<CloudAuthToken> catSupplier,
                                      long catRefreshTimeIntervalMillis, long timeoutToWaitRefreshedCatMillis) {
        this.providerName = providerName;
        this.catSupplier = catSupplier;
        // Values of 0 or less fall back to the defaults: 500 ms between retries and a 5000 ms
        // wait.
        this.catRefreshTimeIntervalMillis = (catRefreshTimeIntervalMillis > 0) ? catRefreshTimeIntervalMillis : DEFAULT_CAT_REFRESH_TIME_INTERVAL_MILLIS;
        this.catWaitTimeoutMillis = (timeoutToWaitRefreshedCatMillis > 0) ? timeoutToWaitRefreshedCatMillis : DEFAULT_TIMEOUT_TO_WAIT_REFRESHED_CAT_MILLIS;
        this.catWaitTimeoutMessage = "Timeout " + catWaitTimeoutMillis + " millis to wait an actual CAT is expired";
        scheduler.schedule(this::catRefreshTask, 0, MILLISECONDS);
    }

    @Override
    public String getToken() {
        if (isTokenExpired()) {
            waitForRefreshedCat();
        }
        return cloudAuthToken.get().getAccess_token();
    }

    private boolean isTokenExpired() {
        return cloudAuthToken.get() == null || System.currentTimeMillis() > cloudAuthToken.get().getExpirationTimestamp();
    }

    private void waitForRefreshedCat() {
        // The phase is read before expiry is checked again, so a refresh that lands between the
        // two steps is not missed. Either the check sees the new token, or the phase has already
        // moved past currentPhase and the wait returns at once.
        int currentPhase = catRefreshPhaser.getPhase();
        if (!isTokenExpired()) {
            return;
        }
        try {
            // Interruption and timeout are both rethrown as ServiceClientRuntimeException, and the
            // interrupt flag is restored first.
            catRefreshPhaser.awaitAdvanceInterruptibly(currentPhase, catWaitTimeoutMillis, MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.error(CAT_INTERRUPT_MESSAGE, e);
            throw new ServiceClientRuntimeException(CAT_INTERRUPT_MESSAGE, e);
        } catch (TimeoutException e) {
            log.error(catWaitTimeoutMessage, e);
            throw new ServiceClientRuntimeException(catWaitTimeoutMessage, e);
        }
    }

    private void catRefreshTask() {
        CloudAuthToken newCloudAuthToken = null;

        try {
            log.debug("Requesting {} CAT token.", providerName);
            newCloudAuthToken = catSupplier.get();

        } catch (Exception e) {
            log.error("Caught an exception during CAT refreshing", e);
        }

        if (newCloudAuthToken != null) {
            CatExpirationVerifier.setTimestamps(newCloudAuthToken);
            log.info("Got {} CAT token", providerName);
            // The token is set before arriving at the phaser, so released waiters read the new
            // token.
            cloudAuthToken.set(newCloudAuthToken);
            catRefreshPhaser.arrive();
            // For example, a 600-second token schedules the next run after 590000 ms, which is
            // before it expires.
            scheduler.schedule(this::catRefreshTask, cloudAuthToken.get().getRefreshOffset(), MILLISECONDS);
        } else {
            log.info("{} CAT was not refreshed, reschedule the refresh token task", providerName);
            scheduler.schedule(this::catRefreshTask, catRefreshTimeIntervalMillis, MILLISECONDS);
        }
    }

}

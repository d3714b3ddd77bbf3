/*
 * Exchanges the FAT from a FatProvider for a CAT through a supplied converter function, and caches
 * each resulting CloudAuthToken by its FAT string in a size-bounded Caffeine cache. Each entry
 * expires when its own expiration timestamp, set by CatExpirationVerifier, passes. getToken
 * reloads missing or expired entries through updateToken. Thread-context dependence is taken over
 * from the FAT provider, because the FAT, and so the cached CAT, can differ per caller.
 */
package com.syratec.service.client.auth;

import com.syratec.service.client.ServiceClientRuntimeException;
import com.syratec.service.client.auth.ser2cloudser.CloudAuthToken;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.Expiry;

import java.util.function.Function;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.checkerframework.checker.index.qual.NonNegative;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.NANOSECONDS;

/**
 * Methods of this class return CAT received from Auth service using provided FAT (depends on current thread context).
 */
@Slf4j
public class DynamicCatAuthTokenProvider implements AuthTokenProvider, ThreadContextDependent {

    private static final int MAX_CACHED_CAT_NUMBER = 100000;
    private final String providerName;
    private final Function<String, CloudAuthToken> fat2CatConverter;
    private final FatProvider fatProvider;
    private Cache<String, CloudAuthToken> fat2CatCache;
    private final boolean isThreadContextDependent;

    public DynamicCatAuthTokenProvider(@NonNull String providerName, @NonNull Function<String, CloudAuthToken> fat2CatConverter,
                                       @NonNull FatProvider fatProvider, int maxCachedCatNumber) {
        this.providerName = providerName;
        this.fat2CatConverter = fat2CatConverter;
        this.fatProvider = fatProvider;
        // This provider counts as dependent only if the FAT provider both implements
        // ThreadContextDependent and reports itself dependent.
        this.isThreadContextDependent = (fatProvider instanceof ThreadContextDependent) && ((ThreadContextDependent) fatProvider).isDependent();
        this.fat2CatCache = Caffeine.newBuilder()
                .expireAfter(new CatExpiry())
                .maximumSize(maxCachedCatNumber > 0 ? maxCachedCatNumber : MAX_CACHED_CAT_NUMBER)
                .build();
    }

    @Override
    public boolean isDependent() {
        return isThreadContextDependent;
    }

    @Override
    public String getToken() {
        String freedomAuthToken = fatProvider.getToken();

        // On a miss the value is loaded through updateToken, and a converter failure surfaces from
        // this call as ServiceClientRuntimeException.
        CloudAuthToken cloudAuthToken = fat2CatCache.get(freedomAuthToken, this::updateToken);
        // The token is checked again because the cache can still return an entry whose timestamp
        // has just passed. Such a stale entry is invalidated and loaded again until a live token
        // comes back.
        while (isTokenExpired(cloudAuthToken)) {
            if (cloudAuthToken != null) {
                fat2CatCache.invalidate(freedomAuthToken);
            }
            cloudAuthToken = fat2CatCache.get(freedomAuthToken, this::updateToken);
        }

        return cloudAuthToken.getAccess_token();
    }

    private boolean isTokenExpired(CloudAuthToken cloudAuthToken) {
        return cloudAuthToken == null || System.currentTimeMillis() > cloudAuthToken.getExpirationTimestamp();
    }

    private CloudAuthToken updateToken(String freedomAuthToken) {
        try {
            log.debug("Convert FAT to CAT token.");
            CloudAuthToken newCloudAuthToken = fat2CatConverter.apply(freedomAuthToken);
            // The timestamps are set before the value enters the cache, because CatExpiry reads
            // the expiration timestamp when the entry is created.
            CatExpirationVerifier.setTimestamps(newCloudAuthToken);
            log.debug("Got {} CAT token", providerName);
            return newCloudAuthToken;
        } catch (Exception e) {
            String message = "Unable to convert FAT to CAT";
            log.error(message, e);
            throw new ServiceClientRuntimeException(message, e);
        }
    }

    /**
     * Durations are in nanoseconds: a token expiring 30000 ms from now gets 30000000000 ns. Reads
     * keep the remaining duration, so access does not extend a CAT's life.
     */
    private static class CatExpiry implements Expiry<String, CloudAuthToken> {
        @Override
        public long expireAfterCreate(@org.checkerframework.checker.nullness.qual.NonNull String key,
                                      @org.checkerframework.checker.nullness.qual.NonNull CloudAuthToken value, long currentTime) {
            return NANOSECONDS.convert(value.getExpirationTimestamp() - System.currentTimeMillis(), MILLISECONDS);
        }

        @Override
        public long expireAfterUpdate(@org.checkerframework.checker.nullness.qual.NonNull String key,
                                      @org.checkerframework.checker.nullness.qual.NonNull CloudAuthToken value, long currentTime,
                                      @NonNegative long currentDuration) {
            return NANOSECONDS.convert(value.getExpirationTimestamp() - System.currentTimeMillis(), MILLISECONDS);
        }

        @Override
        public long expireAfterRead(@org.checkerframework.checker.nullness.qual.NonNull String key,
                                    @org.checkerframework.checker.nullness.qual.NonNull CloudAuthToken value, long currentTime,
                                    @NonNegative long currentDuration) {
            return currentDuration;
        }
    }


}

package com.syratec.service.client.auth;

/**
 * This class is an explicit declaration of FAT providing contracts.
 */
public interface FatProvider extends AuthTokenProvider {
}

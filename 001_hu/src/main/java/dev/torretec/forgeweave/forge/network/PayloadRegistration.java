/*
 * Hands out the registrar only to callers naming the same version as a string, for example "1" for
 * version 1.
 */
package dev.torretec.forgeweave.forge.network;

public record PayloadRegistration(PayloadRegistrar value, int version) { public PayloadRegistrar registrar(String requestedVersion) { if (!Integer.toString(version).equals(requestedVersion)) throw new IllegalArgumentException("Mismatched payload version: " + requestedVersion); return value; } }

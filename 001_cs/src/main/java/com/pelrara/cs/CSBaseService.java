package com.pelrara.cs;

/**
 * Service lifecycle: init with credentials, protocol and environment settings, then cleanup.
 */
public interface CSBaseService
{
  void init(CSCredentials creds, String protocol, CSEnvironmentSettings del);
  void cleanup();
}
